/*
 * Holds one switch: the entity it acts on, its name, attribute, tag and label, and the float
 * values for its off and on states, each with a getter and a setter.
 */
package com.taltavik.gamemanager;

public class SwitchData {

    public GameEntity entity;
    public String name;
    public String attribute;
    public float offValue;
    public String tag;
    public float onValue;
    public String label;

    /**
     * Starts false, and no method here changes it.
     */
    public boolean active = false;

    public GameEntity getEntity() {
        return entity;
    }

    public String getAttribute() {
        return attribute;
    }

    public String getName() {
        return name;
    }

    public float getOffValue() {
        return offValue;
    }

    public String getTag() {
        return tag;
    }

    public float getOnValue() {
        return onValue;
    }

    public String getLabel() {
        return label;
    }

    public void setEntity(GameEntity entity) {
        this.entity = entity;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOffValue(float offValue) {
        this.offValue = offValue;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setOnValue(float onValue) {
        this.onValue = onValue;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return "name: " + name + ", attr: " + attribute + ", off: " + offValue + ", on: " + onValue + ", entity: " + entity;
    }

}
