package com.taltavik.newgameproject;

/**
 * One entry of the trail table (Trail.trailJsonDataTable): the min/max ranges read from the
 * trail json, from which Trail.createMultiTrail/createSingleTrail pick each trail's values.
 */
public class TrailData {
    public int state;
    public boolean additive;

    public float minInterval, maxInterval;
    public float minGravity, maxGravity;
    public float minVelocityLimit, maxVelocityLimit;
    public float minHorizontalSpeed, maxHorizontalSpeed;
    public float minUpwardVelocity, maxUpwardVelocity;
    public float minScale, maxScale;

    public int minTrails, maxTrails;
    public int minParticles, maxParticles;
    public int minAnimationTime, maxAnimationTime;
}
