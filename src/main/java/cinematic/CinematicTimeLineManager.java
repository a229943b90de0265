package cinematic;

import app.collections.ObjectList;
import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;

/**
 * The lines one cinematic plays on one entity (GameEntity.addCinematicData). The entity updates
 * it while the cinematic drives it: its own clock runs from 0 to the cinematic's duration, or
 * back while reversed, and every line is applied at that time. entity and cinematicNode both hold
 * the cinematic node, which driven entities ask whether it is in view; target is the driven
 * entity.
 */
public class CinematicTimeLineManager {

    /** Every manager made since the last deallocate. */
    public static ObjectList all = new ObjectList();

    public Cinematic cinematic;
    public final GameEntity entity;
    public final GameEntity cinematicNode;
    public GameEntity target;
    public ObjectList<CinematicTimeLine> timeLines = new ObjectList<>();
    public float currentTime;
    public boolean isPlaying;
    public boolean reversed;
    public float startX, startY;

    public CinematicTimeLineManager(Cinematic cinematic) {
        this.cinematic = cinematic;
        this.entity = cinematic;
        this.cinematicNode = cinematic;
        all.add(this);
    }

    public void addTimeLine(CinematicTimeLine line) {
        timeLines.add(line);
    }

    public void attachEntity(GameEntity entity) {
        this.target = entity;
    }

    /** Starts from the cinematic's current end: its start, or its end while it runs reversed. */
    public void start() {
        reversed = cinematic.reversed;
        currentTime = reversed ? cinematic.duration : 0;
        isPlaying = true;
        if (target != null) {
            startX = target.position.x;
            startY = target.position.y;
        }
        for (int i = 0; i < timeLines.size(); i++) {
            timeLines.get(i).start(reversed ? currentTime + 1 : -1);
        }
        apply();
    }

    public void update() {
        float dt = Gdx.graphics != null ? Gdx.graphics.getDeltaTime() : 0;
        currentTime += reversed ? -dt : dt;
        if (currentTime < 0) currentTime = 0;
        if (currentTime > cinematic.duration) currentTime = cinematic.duration;
        apply();
    }

    public void apply() {
        if (target == null) return;
        for (int i = 0; i < timeLines.size(); i++) {
            timeLines.get(i).apply(target, currentTime, startX, startY);
        }
    }

    public void reverse() {
        reversed = !reversed;
    }

    public void dispose() {
        if (target != null) {
            for (int i = 0; i < timeLines.size(); i++) {
                timeLines.get(i).stopSounds(target);
            }
        }
        timeLines.clear();
        isPlaying = false;
        target = null;
        all.remove(this);
    }

    /** Drops every manager when the level's resources are released. */
    public static void deallocate() {
        Object[] managers = all.toArray();
        for (int i = 0; i < managers.length; i++) {
            ((CinematicTimeLineManager) managers[i]).dispose();
        }
        all.clear();
    }
}
