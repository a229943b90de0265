package com.ri_extension_desktop.packcreatortool.toolinterfaces;

import java.util.Map;

/**
 * The tool's editor of panel variables: name to value, e.g. "dateMillis" for a fixed time.
 */
public interface IVariableEditor {
    Map<String, String> getVariables();
}
