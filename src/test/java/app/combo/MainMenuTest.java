package app.combo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import com.badlogic.gdx.utils.FloatArray;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.StateIds;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.newgameproject.beatemup.gui.UpgradeScreen;

import app.credits.GameplayView;
import app.effects.TutorialManager;
import app.storage.Storage;
import collision.ButtonGroup;
import util.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu (508) sets up the help-screen scene, and its controls and upgrades open over it. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /** Each test is a fresh install: the preferences and the tutorial are the new app's, not a former test's. */
    @Before
    public void freshInstall() {
        Prefs.instance = null;
        TutorialManager.reset();
    }

    @Test
    public void theMenuOpensControlsAndUpgradesOverTheHelpScreenScene() {
        Object before = GameManager.currentCanvas;
        GameHost host = GameHost.start(Map.of("upgradeTutorialShown", "true", "purchaseTutShown", "true"), false);
        MenuView menu = setUpMenu(host, before);
        // The app's context outlives the start-up's reset: the launch is counted.
        assertEquals("1", Storage.getString("launchCount", null));
        assertNotNull(GameplayView.levelWorld.getPlayer());
        Switch_v2 day = (Switch_v2) GameScene.entityMap.get("Switch_day");
        Switch_v2 night = (Switch_v2) GameScene.entityMap.get("Switch_night");

        tap(host, menu.hitTester, "controlsBox");
        assertTrue(host.runUntil(() -> menu.parentView == menu.helpScreen, 120));
        assertTrue(day.activated);
        assertFalse(night.activated);

        tap(host, menu.helpScreen.skeletonHelper, "backBox");
        assertTrue(host.runUntil(() -> menu.parentView == null, 120));

        tap(host, menu.hitTester, "upgradesBox");
        assertTrue(host.runUntil(() -> menu.parentView == menu.beatEmUpMenu, 120));
        assertSame(GameplayView.levelWorld.getPlayer(), GameScene.entityMap.get("player"));
        assertFalse(day.activated);
        assertTrue(night.activated);
        assertNull(menu.activeOverlay);
    }

    @Test
    public void theUpgradeTutorialsPurchaseSendsLaterStartsToTheMenu() {
        Object before = GameManager.currentCanvas;
        GameHost host = GameHost.start(Map.of(), false);
        // A fresh install starts in the first level; the level clear opens the menu when upgrades unlock.
        assertTrue(host.runUntil(() -> GameManager.currentCanvas instanceof GameplayView
                && GameManager.currentCanvas != before && GameplayView.currentScreen == null, 1800));
        host.frames(30);
        // Its player stands on the ground playing the tutorial, which no landing replaces.
        assertEquals(StateIds.tutorialId, GameplayView.levelWorld.getPlayer().animation.skeletonWrapper.currentAnimId);
        GameController.requestScreen(508);
        MenuView menu = setUpMenu(host, before);
        assertFalse(Boolean.parseBoolean(Prefs.getString("upgradeTutorialShown", "false")));

        tap(host, menu.hitTester, "upgradesBox");
        assertTrue(host.runUntil(() -> menu.parentView == menu.beatEmUpMenu, 120));
        UpgradeScreen upgrades = menu.beatEmUpMenu;
        host.frames(5);
        host.tap((int) upgrades.levelRightArrow.x, (int) upgrades.levelRightArrow.y);
        assertTrue(host.runUntil(() -> upgrades.comboLevel == 2, 30));
        // The pointed button: a first tap selects it, a second buys it.
        tap(host, upgrades.comboButton2.skeletonHelper, null);
        host.frames(90);
        tap(host, upgrades.comboButton2.skeletonHelper, null);

        assertTrue(host.runUntil(() -> Boolean.parseBoolean(Prefs.getString("upgradeTutorialShown", "false")), 120));
    }

    private static MenuView setUpMenu(GameHost host, Object before) {
        assertTrue(host.runUntil(() -> GameManager.currentCanvas instanceof MenuView && GameManager.currentCanvas != before
                && MenuView.instance.shop != null && MenuView.instance.activeOverlay == null, 1200));
        return MenuView.instance;
    }

    /** Taps the middle of the named box (null: the first), once the screen's boxes are read from its posed skeleton. */
    private static void tap(GameHost host, ButtonGroup boxes, String name) {
        assertTrue(host.runUntil(() -> box(boxes, name) != null, 60));
        host.frames(5);
        FloatArray p = box(boxes, name);
        host.tap((int) ((p.get(0) + p.get(4)) / 2), (int) ((p.get(1) + p.get(5)) / 2));
    }

    private static FloatArray box(ButtonGroup boxes, String name) {
        for (int i = 0; i < boxes.mesh.getBoundingBoxes().size; i++) {
            if (name == null || boxes.mesh.getBoundingBoxes().get(i).getName().equals(name)) {
                return boxes.mesh.getPolygons().get(i);
            }
        }
        return null;
    }
}
