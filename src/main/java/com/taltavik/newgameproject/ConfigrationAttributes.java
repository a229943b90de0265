package com.taltavik.newgameproject;

/**
 * The name the older bullet and enemy classes give {@link ConfigFile}: the same CSV config.
 */
public class ConfigrationAttributes extends ConfigFile
{
  public ConfigrationAttributes(String path)
  {
    super(path);
  }
}
