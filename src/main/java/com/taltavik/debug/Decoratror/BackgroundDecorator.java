/*
 * Debug decorator module that reads its settings from a "background" subfolder and reacts to two
 * keys: one regenerates decoration entities, the other removes the last generated batch. The
 * static cachedSettings holds what createEntities last returned, so the next rebuild or the
 * removal key can clear exactly that batch.
 */
package com.taltavik.debug.Decoratror;

import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.platform.ArrayList;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class BackgroundDecorator extends DecoratorModules {

    public static BackgroundDecorator instance;
    public static DictionaryKeyValue cachedSettings = new DictionaryKeyValue();
    public DictionaryKeyValue settings = new DictionaryKeyValue();

    @Override
    public void destroy() {
        instance = null;
    }

    @Override
    public void load(String s) {
        settings = loadSettings("Background Decorator", s + "/background");
    }

    @Override
    public void handleKey(int keyCode) {
        if (keyCode == 113) {
            try {
                // Any failure during a rebuild is printed and swallowed, so key handling carries
                // on.
                rebuildDecorations();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (keyCode == 167) {
            removeEntities(cachedSettings);
        }
    }

    public final void rebuildDecorations() {
        if (DebugEntityEditor.getInstance().selectedEntities.size() > 0) {
            return;
        }

        // Clearing the previous batch first keeps repeated rebuilds from stacking duplicate
        // entities.
        if (cachedSettings.size() > 0) {
            removeEntities(cachedSettings);
            cachedSettings = new DictionaryKeyValue();
        }

        ArrayList texts = getFileList();
        for (int i = 0; i < settings.getAllKeys().length; i++) {
            // The keys of settings, not its values, are the DecoratorSettings objects; each one
            // receives the file list before any entity is created from it.
            DecoratorSettings ds = (DecoratorSettings) settings.getAllKeys()[i];
            ds.apply(texts);
        }
        cachedSettings = createEntities(settings);
    }

}
