/*
 * Settings for one trail: a name, id and bone to follow, plus thickness, alpha and lifeTime. The
 * constructors differ in lifeTime: the three-argument one keeps the default 20 and sets thickness
 * 8 and alpha 255, the five-argument one and reset set it to 0, and the six-argument one takes it
 * as given. clear drops only the name and bone references.
 */
package app.trail;

import com.esotericsoftware.spine.Bone;

public class TrailParams {
    public String name;
    public int id;
    public Bone bone;
    public int lifeTime = 20;
    public int thickness;
    public int alpha;


    public TrailParams(String name, int id, Bone bone){
        this.name = name;
        this.id = id;
        this.bone = bone;
        this.thickness = 8;
        this.alpha = 255;
    }

    public void clear() {
        name = null;
        bone = null;
    }

    /** clear under the name SpineEnemy's teardown calls. */
    public void dispose() {
        clear();
    }

    public void reset(String name, int id, Bone bone, int thickness, int alpha){
        this.name = name;
        this.id = id;
        this.bone = bone;
        this.thickness = thickness;
        this.alpha = alpha;
        // Unlike the default of 20, reset leaves lifeTime at 0, matching the five-argument
        // constructor.
        lifeTime =0;
    }

    public TrailParams(String name, int id, Bone bone, int thickness, int alpha){
        this.name = name;
        this.id = id;
        this.bone = bone;
        this.thickness = thickness;
        this.lifeTime =0;
        this.alpha = alpha;
    }
    public TrailParams(String name, int id, Bone bone, int thickness, int lifeTime, int alpha) {
        this.name = name;
        this.id = id;
        this.lifeTime = lifeTime;
        this.bone = bone;
        this.thickness = thickness;
        this.alpha = alpha;
    }
}
