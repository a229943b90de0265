package com.taltavik.newgameproject;

import util.MapFileLoader;
import util.PropertyMap;

/**
 * One object's tuning values, read from a CSV file under Configs/. Each non-blank line is
 * "key,value": the key runs to the first comma, the rest of the line is the value (so a value may
 * itself be a comma list). All values are kept as strings in {@link #values}; the fields below are
 * the values callers read directly, each parsed from the key of the same name. A "default..."
 * field holds the value of the key its caller's map attribute overrides (defaultSpeed is "speed").
 * A missing key leaves a number 0, a flag false and a string null.
 */
public class ConfigFile
{
  /** Every key and its string value. The other map fields are the same map. */
  public PropertyMap values = new PropertyMap();
  public PropertyMap properties = values;
  public PropertyMap entries = values;
  public PropertyMap defaults = values;
  public PropertyMap attributes = values;
  public PropertyMap keyValues = values;
  public PropertyMap attributeMap = values;

  public String path;

  public float speed;
  public float normalSpeed;
  public float flippedSpeed;
  public float criticalSpeed;
  public float altSpeed;
  public float alternateSpeed;
  public float secondarySpeed;
  public float chargedSpeed;
  public float chaserSpeed;
  public float defaultSpeed;
  public float hp;
  public float defaultHp;
  public float damage;
  public float damageMultiplier;
  public float gravity;
  public float defaultGravity;
  public float maxVelocityY;
  public float maxDownwardVelocity;
  public float defaultMaxVelocity;
  public float defaultMaxVelocityY;
  public float particleScale;
  public float blastScale;
  public float effectScale;
  public float explosionScale;
  public float chargeRadius;
  public float range;
  public float rangeCenterOffset;
  public float angularVelocity;
  public float turnRate;
  public float chargedTurnRate;
  public float homingTurnRate;
  public float playerHomingTurnRate;
  public float enemyHomingStrength;
  public float playerHomingStrength;
  public float fireInterval;
  public float retargetTime;
  public float lifeTime;
  public float lifespanFrames;
  public float flyDurationFrames;
  public float lifeDurationFrames;

  public int vfxId;
  public int impactEffectId;
  public int count;

  public boolean isDestroyable;
  public boolean destroyable;
  public boolean isRandomSpawn;
  public boolean isLoop;
  public boolean isSequence;
  public boolean isActivatedFormWaveSwitch;

  public String blastEffects;
  public String blastAttachment;
  public String blastName;
  public String effectName;
  public String effectNames;
  public String sounds;
  public String intervalBetweenTwoWaves;
  /** Wave.csv: "intervalBetweenTwoObjects" and "isSequence", the values a wave's map attributes override. */
  public String defaultInterval;
  public boolean defaultIsSequence;

  public ConfigFile(String path)
  {
    this.path = path;
    read(path);
    applyValues();
  }

  /** The "key,value" lines as MapFileLoader.loadCsv reads them, each value unquoted. */
  private void read(String path)
  {
    java.util.Map<?, ?> csv = MapFileLoader.loadCsv(path).map;
    for (java.util.Map.Entry<?, ?> entry : csv.entrySet())
    {
      values.put(entry.getKey(), unquote((String) entry.getValue()));
    }
  }

  private static String unquote(String value)
  {
    if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
    {
      return value.substring(1, value.length() - 1);
    }
    return value;
  }

  private void applyValues()
  {
    speed = getFloat("speed");
    normalSpeed = getFloat("normalSpeed");
    flippedSpeed = getFloat("flippedSpeed");
    criticalSpeed = getFloat("criticalSpeed");
    altSpeed = getFloat("altSpeed");
    alternateSpeed = getFloat("alternateSpeed");
    secondarySpeed = getFloat("secondarySpeed");
    chargedSpeed = getFloat("chargedSpeed");
    chaserSpeed = getFloat("chaserSpeed");
    defaultSpeed = speed;
    hp = getFloat("hp");
    defaultHp = hp;
    damage = getFloat("damage");
    damageMultiplier = getFloat("damageMultiplier");
    gravity = getFloat("gravity");
    defaultGravity = gravity;
    maxVelocityY = getFloat("maxVelocityY");
    maxDownwardVelocity = getFloat("maxDownwardVelocity");
    defaultMaxVelocity = maxDownwardVelocity;
    defaultMaxVelocityY = maxDownwardVelocity;
    particleScale = getFloat("particleScale");
    blastScale = getFloat("blastScale");
    effectScale = getFloat("effectScale");
    explosionScale = getFloat("explosionScale");
    chargeRadius = getFloat("chargeRadius");
    range = getFloat("range");
    rangeCenterOffset = getFloat("rangeCenterOffset");
    angularVelocity = getFloat("angularVelocity");
    turnRate = getFloat("turnRate");
    chargedTurnRate = getFloat("chargedTurnRate");
    homingTurnRate = getFloat("homingTurnRate");
    playerHomingTurnRate = getFloat("playerHomingTurnRate");
    enemyHomingStrength = getFloat("enemyHomingStrength");
    playerHomingStrength = getFloat("playerHomingStrength");
    fireInterval = getFloat("fireInterval");
    retargetTime = getFloat("retargetTime");
    lifeTime = getFloat("lifeTime");
    lifespanFrames = getFloat("lifespanFrames");
    flyDurationFrames = getFloat("flyDurationFrames");
    lifeDurationFrames = getFloat("lifeDurationFrames");

    vfxId = (int) getFloat("vfxId");
    impactEffectId = (int) getFloat("impactEffectId");
    count = (int) getFloat("count");

    isDestroyable = getBoolean("isDestroyable");
    destroyable = getBoolean("destroyable");
    isRandomSpawn = getBoolean("isRandomSpawn");
    isLoop = getBoolean("isLoop");
    isSequence = getBoolean("isSequence");
    isActivatedFormWaveSwitch = getBoolean("isActivatedFormWaveSwitch");

    blastEffects = getString("blastEffects");
    blastAttachment = getString("blastAttachment");
    blastName = getString("blastName");
    effectName = getString("effectName");
    effectNames = getString("effectNames");
    sounds = getString("sounds");
    intervalBetweenTwoWaves = getString("intervalBetweenTwoWaves");
    defaultInterval = getString("intervalBetweenTwoObjects");
    defaultIsSequence = isSequence;
  }

  private String getString(String key)
  {
    return (String) values.get(key);
  }

  /** A missing or non-numeric value gives 0. */
  private float getFloat(String key)
  {
    String value = getString(key);
    if (value == null)
    {
      return 0;
    }
    try
    {
      return Float.parseFloat(value);
    }
    catch (NumberFormatException e)
    {
      return 0;
    }
  }

  private boolean getBoolean(String key)
  {
    return Boolean.parseBoolean(getString(key));
  }

  /** Drops the values; the object is not read again. */
  public void dispose()
  {
    values.clear();
  }

  public void deallocate()
  {
    dispose();
  }
}
