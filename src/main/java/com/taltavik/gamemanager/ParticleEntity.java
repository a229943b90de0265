/*
 * Attaches a particle effect and its sounds to a GameEntity. The effect is only created when
 * GameController.musicPaused is true. Otherwise particleEffect stays null, and every public method
 * that reaches the effect checks for null and then does nothing. play starts the effect and one
 * randomly chosen sound group. Looping sounds report their progress into the sounds map, keyed by
 * sound id. update advances the effect and every 31 updates matches the sounds' volume to the
 * entity's volume, stopping sounds whose volume has dropped to zero. stop ends the effect and
 * stops every recorded sound.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.SoundManager;
import app.booster.ProgressListener;
import collision.EntityCollider;
import com.taltavik.gamemanager.particleEngine.ParticleEffectPool;
import util.EntryIterator;
import util.GameUtils;
import util.PropertyMap;
import engine.SoundChannel;

public class ParticleEntity extends ResourceBase{

    public ParticleEffect particleEffect;

    public boolean looping;
    public PropertyMap sounds;

    public int frameCounter;

    public ParticleEntity(String folder, String particle, GameEntity gameObject){
        this.gameObject = gameObject;
        float scaleX = gameObject.getScaleX();
        float scaleY = gameObject.getScaleY();
        this.handler = this;

        if(GameController.musicPaused) {
            ParticleEffectPool.getInstance().loadFolder(folder);
            // The effect's position comes from the entity at construction time, and later moves
            // need setPosition.
            particleEffect = ParticleEffectPool.createEffect(
                    folder, particle,
                    gameObject.position.x ,
                    gameObject.position.y,
                    0.0f, -1, scaleX, scaleY, null, false, gameObject);
        }
        sounds = new PropertyMap();
    }

    @Override
    public void init() {

    }

    @Override
    public int getWidth(){
        // The reported size is a fixed 300×300, whatever the effect's extent.
        return 300;
    }

    @Override
    public int getHeight(){
        return 300;
    }

    @Override
    public void update() {
        if(particleEffect != null){
            particleEffect.update();
            frameCounter++;
            // Counting past 30 refreshes the sounds on the 31st update, and the counter then
            // starts again from 0.
            if (frameCounter > 30) {
                updateSounds();
                frameCounter = 0;
            }
        }
    }

    @Override
    public void onStateChanged(int state, boolean restartAnim, int priority) {

    }

    @Override
    public void onIndexChanged(int index) {

    }

    public void render(PolygonSpriteBatch g, Vector22 cameraPosition){
        if (particleEffect != null)
            particleEffect.render(g, cameraPosition);
    }

    public void setRenderer(EntityCollider renderer){
        if(particleEffect != null){
            particleEffect.renderer = renderer;
        }
    }

    public void setTimeScale(float timeScale){
        if (particleEffect != null)
            particleEffect.setTimeScale(timeScale);
    }

    public void setPosition(float x, float y){
        if (particleEffect != null)
            particleEffect.setPosition(x, y);
    }

    public void setRotation(float rotation){
        if (particleEffect != null)
            particleEffect.setRotation(rotation);
    }

    public void setSpeed(float speed){
        if(particleEffect != null){
            particleEffect.setSpeed(speed);
        }
    }

    public void setAlpha(float alpha){
        if(particleEffect != null){
            particleEffect.setAlpha(alpha);
        }
    }

    public void setLooping(boolean looping){
        this.looping = looping;
    }

    public void play(){
        if (particleEffect != null) {
            particleEffect.play();
            playSounds();
        }
    }

    public final void playSounds(){
        // No null check is needed here because only play calls this, after checking
        // particleEffect.
        Integer[][] sound = particleEffect.soundGroups;
        if(sound != null){
            // One group is picked at random, and every sound id in it is started.
            int random = GameUtils.randomInt(sound.length);
            Integer[] soundGroup = sound[random];
            for(int i = 0; i < soundGroup.length; i++){
                Integer soundId = soundGroup[i];
                SoundManager.playWithCallback(soundId, gameObject.volume, looping, new ProgressListener() {
                    @Override
                    public void onProgress(int playId1, long currentTime, float totalTime) {
                        // looping is read on every progress callback, so after setLooping(false)
                        // nothing more is recorded. Sounds that are not recorded are never reached
                        // by stopAllSounds or updateSounds.
                        if(currentTime == -1 || !looping){
                            return;
                        }
                        // The reported time is kept as a Long and later passed as the playback
                        // handle to stopPlayback and setVolume.
                        sounds.put(soundId, currentTime);
                    }
                });

            }
        }
    }

    public void stop(){
        if (particleEffect != null) {
            particleEffect.stop();
            stopAllSounds();
        }
    }

    public final void stopAllSounds(){
        EntryIterator it = sounds.iterator();
        while (it.hasNext()){
            Integer k = (Integer) it.next();
            Long pos = (Long)sounds.get(k);
            stopSound(k, pos);
            // Removing through the iterator keeps the ongoing iteration valid.
            it.remove();
        }
    }

    public final void stopSound(Integer id, Long instance){
        SoundManager.stopPlayback(id, instance);
    }

    public final void updateSounds(){
        EntryIterator it = sounds.iterator();
        while (it.hasNext()){
            Integer k = (Integer) it.next();
            Long pos = (Long)sounds.get(k);
            SoundChannel current = SoundManager.getSound(k);
            float volume = gameObject.volume;
            // Volume is read from the entity on every refresh. A sound stopped at zero or below is
            // removed and is not started again here.
            if(volume <= 0){
                stopSound(k, pos);
                it.remove();
                continue;
            }
            if(current != null) {
                current.setVolume(pos, volume);
            }
        }
    }


}
