/*
 * Shows a scrollable list of per-level leaderboard panels, each a Spine skeleton drawn by the
 * nested Entry class, and fills them from a score server. The constructor builds one Entry per
 * level and calls initLoad, which either reuses the static levelCache or starts a background
 * thread whose run calls fetchLeaderboard. The POST callback stores the reply in responseData, and
 * loadLeaderboard parses it on the main thread through applyLeaderboardData. Each frame,
 * updateLogic recomputes the visible range and applies scrolling, and renderUI draws the loading
 * text, the entries or a failure message. Pointer callbacks drive dragging and the taps that start
 * a level challenge, while levelCache, responseData and submittedScores are static and outlive one
 * screen instance.
 */
package abilities;

import app.effects.AbilityUpgrade;
import app.effects.LevelScores;
import app.effects.SessionHooks;
import app.effects.StringCallback;
import app.effects.TutorialManager;

import util.GameUtils;
import app.collections.ObjectList;
import util.Prefs;
import util.PropertyMap;
import util.SkeletonListener;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.SpineSkeletonWrapper;

import app.entity.SpineAnimationData;
import app.report.SaveManager;
import app.storage.Connectivity;
import app.gameplay.CurrencyWallet;
import app.collections.HashMapWrapper;
import app.valsavia.Analytics;
import screens.LoadingScreen;
import collision.CollisionBounds;
import debug.DebugLog;
import debug.Logger2;

/**
 * Implements Runnable so startLoading can run fetchLeaderboard off the main thread; the static
 * get, set and trigger helpers below give Entry and the anonymous callbacks access to instance
 * fields through an explicit screen reference.
 */
public class LeaderboardScreen extends GameView implements Runnable {
	/**
	 * Static, so only the first trackLeaderboardClicked call after it is false skips the analytics
	 * event, whichever screen instance makes it.
	 */
	public static boolean firstOpen;

	/**
	 * One panel per level: index is the zero-based level id, and currentPanel holds the looping
	 * animation id, which decides how draw lays out the text.
	 */
	public class Entry implements SkeletonListener {

		/**
		 * Ids are resolved once from animation names and compared against the trackIndex passed to
		 * the skeleton callbacks and against currentPanel in draw.
		 */
		public final int normalPanelId = GameUtils.getId("normalPanel");
		public final int goldenPanelId = GameUtils.getId("goldenPanel");
		public final int goldenEntryId = GameUtils.getId("goldenPanel_entry");
		public final int panelId = GameUtils.getId("panel");
		public final int challengeClickId = GameUtils.getId("challengeClick");
		public int currentPanel = 0;
		public int index;
		public int goldenFlag;
		public String leaderName = "No Leader yet";
		public int levelScore = 0;
		public SpineSkeletonWrapper skeleton;
		public CollisionBounds inputHandler;
		public float startX;
		/**
		 * scrollDelta sums every scroll amount since the last resetScroll, so y can be returned to
		 * its unscrolled value.
		 */
		public float y, scrollDelta = 0;
		public Bone nameBone1, nameBone2;
		public Bone scoreBone1, scoreBone2;
		public Bone levelBone, missionBone, challengeBone;

		/**
		 * Bones are looked up once by name so draw and the tutorial can read their world positions
		 * every frame; draw uses them without null checks, so the skeleton must contain bones with
		 * these names.
		 */
		public Entry(int i, float x, float y) {
			this.index = i;
			skeleton = new SpineSkeletonWrapper(this, getImageLoader(LeaderboardScreen.this));
			inputHandler = new CollisionBounds(skeleton.skeleton);
			currentPanel = panelId;
			skeleton.setAnimationLooped(panelId, true);
			startX = x;
			this.y = y;
			nameBone1 = skeleton.skeleton.findBone("name1");
			nameBone2 = skeleton.skeleton.findBone("name2");
			scoreBone1 = skeleton.skeleton.findBone("score1");
			scoreBone2 = skeleton.skeleton.findBone("score2");
			levelBone = skeleton.skeleton.findBone("level");
			missionBone = skeleton.skeleton.findBone("mission");
			challengeBone = skeleton.skeleton.findBone("challenge");
		}

		/**
		 * When the one-shot challenge click animation ends, this starts the level, applies the
		 * loadout, sets the loading text and records analytics before requesting the next screen;
		 * when goldenPanel_entry ends, the entry settles on the looping golden panel.
		 */
		@Override
		public void animationStateCompleteOfSkeleton(int trackIndex) {
			if (trackIndex == challengeClickId) {
				LevelManager.startLevelById(index);
				claimRewards();

				LoadingScreen.setCustomText(leaderName + "", index);
				triggerChallengeClicked(LeaderboardScreen.this);
				GameController.requestScreen(500);
				// Restarts the panel loop so the entry does not stay on the finished click
				// animation when the screen is shown again.
				skeleton.setAnimationLooped(currentPanel, true);
			} else if (trackIndex == goldenEntryId) {
				currentPanel = goldenPanelId;
				skeleton.setAnimationLooped(currentPanel, true);
			}
		}

		/**
		 * For each manager upgrade slot holding an upgrade, this resets its purchase, records its
		 * key through SessionHooks and writes it to loadout slot i + 1, so slot 0 maps to loadout
		 * slot 1. It returns without effect when the screen has no manager, as after finish.
		 */
		public final void claimRewards() {
			if (getManager(LeaderboardScreen.this) == null)
				return;
			for (int i = 0; i < getManager(LeaderboardScreen.this).upgradeSlots.length; i++) {
				AbilityUpgrade owner = getManager(LeaderboardScreen.this).upgradeSlots[i].upgrade;
				if (owner != null) {
					owner.resetPurchase();
					SessionHooks.setFlag(owner.upgradeKey);
					SessionHooks.logEvent(owner.upgradeKey);
					LevelManager.setLoadoutSlot(i + 1, owner.upgradeKey);
				}
			}
		}

		/**
		 * y and scrollDelta grow by the same amount; scrolling by -30 and then +10 leaves
		 * scrollDelta at -20.
		 */
		public void scroll(float byAmount) {
			y += byAmount;
			scrollDelta += byAmount;
		}

		/**
		 * Returns the vertical position y, which updateScroll and snapToEntry compare against the
		 * top and bottom limits.
		 */
		public float getX() {
			return y;
		}

		/**
		 * Text is placed at bone world positions, scaled by each bone's scaleX. Golden panels show
		 * the level name with levelScore; normal panels show the leader and score on one row and
		 * "You" with the player's score on the other. The panelId set by the constructor draws
		 * only the mission label, numbered index + 1.
		 */
		public void draw(PolygonSpriteBatch batch) {
			SpineSkeletonWrapper.renderWithDefaults(batch, skeleton.skeleton);

			if (currentPanel == goldenPanelId || currentPanel == goldenEntryId) {
				getFontGolden(LeaderboardScreen.this).drawColored(batch, LevelScores.getLevelName() + "", nameBone1.getWorldX(),
						nameBone1.getWorldY(), nameBone1.getScaleX(), 255, 255, 62, 255);
				getFontGolden(LeaderboardScreen.this).drawColored(batch, levelScore + "", scoreBone1.getWorldX(), scoreBone1.getWorldY(),
						scoreBone1.getScaleX(), 255, 232, 101, 255);

			} else if (currentPanel == normalPanelId) {

				getFontGolden(LeaderboardScreen.this).drawScaled(batch, leaderName + "", nameBone1.getWorldX(), nameBone1.getWorldY(),
						nameBone1.getScaleX());
				getFontGolden(LeaderboardScreen.this).drawColored(batch, levelScore + "", scoreBone1.getWorldX(), scoreBone1.getWorldY(),
						scoreBone1.getScaleX(), 255, 242, 133, 255);
				getFontNormal(LeaderboardScreen.this).drawScaled(batch, "You", nameBone2.getWorldX(), nameBone2.getWorldY(),
						nameBone2.getScaleX());
				getFontNormal(LeaderboardScreen.this).drawScaled(batch, LevelScores.getScore(index) + "", scoreBone2.getWorldX(),
						scoreBone2.getWorldY(), scoreBone2.getScaleX());

			}
			GameController.levelClearFont.drawColored(batch, "MISSION " + (index + 1), missionBone.getWorldX(), missionBone.getWorldY(),
					missionBone.getScaleX(), 223, 234, 244, 255);
		}

		public void onTouch(int pX, int pY) {
			// While a tutorial target is set, only the entry for currentLevel reacts to taps.
			if (TutorialManager.getInstance().hasTarget() && index != getCurrentLevel(LeaderboardScreen.this)) {
				return;
			}
			// A hit on challengeBox starts the click animation once, never while it is already
			// playing, and only for levels up to the unlocked one; the level itself starts in
			// animationStateCompleteOfSkeleton.
			String str = inputHandler.hitTest(pX, pY);
			if (str.equals("challengeBox") && skeleton.currentAnimId != challengeClickId
					&& index <= LevelManager.getUnlockedLevel()) {
				skeleton.setAnimationInternal(challengeClickId, 1);
				HomeScreen.unlockInput();
				TutorialManager.getInstance().setBoneTarget(null, TutorialManager.tutorialUpId);
				TutorialManager.getInstance().markIdleTutorialShown();
			}
		}

		/**
		 * Undoes every scroll since the last reset: a y of 400 after scrolling by -120 returns to
		 * 520.
		 */
		public void resetScroll() {
			y -= scrollDelta;
			scrollDelta = 0;
		}

		/**
		 * Only an isGolden of exactly 1 picks the looping golden panel; any other value picks the
		 * normal panel.
		 */
		public void setEntry(String name, int score, int isGolden) {
			leaderName = name;
			levelScore = score;
			goldenFlag = isGolden;
			if (isGolden == 1) {
				currentPanel = goldenPanelId;
			} else {
				currentPanel = normalPanelId;
			}
			skeleton.setAnimationLooped(currentPanel, true);
		}

		/**
		 * Like setEntry, except that a golden result plays goldenPanel_entry once, and the
		 * completion callback then switches to the looping golden panel.
		 */
		public void setChallengeEntry(String name, int score, int isGolden) {
			leaderName = name;
			levelScore = score;
			goldenFlag = isGolden;
			if (isGolden == 1) {
				currentPanel = goldenEntryId;
				skeleton.setAnimationLooped(currentPanel, false);
			} else {
				currentPanel = normalPanelId;
				skeleton.setAnimationLooped(currentPanel, true);
			}
		}

		/**
		 * Shows the challenge attachment only for levels up to the unlocked level, as onTouch
		 * checks, then positions the skeleton and updates it and its collision bounds before the
		 * next hit test.
		 */
		public void updateEntry() {
			if (LevelManager.getUnlockedLevel() >= index) {
				skeleton.skeleton.setAttachment("challenge", "challenge");
			} else {
				skeleton.skeleton.setAttachment("challenge", null);
			}
			skeleton.skeleton.setPosition(startX + getDeltaTime(), y);
			skeleton.update();
			inputHandler.update();
		}

		public static int getScore(Entry entry) {
			return entry.levelScore;
		}

		@Override
		public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {

		}

		@Override
		public void animationInterruptedOfSkeleton(int trackIndex, int loopCount) {

		}

	}

	/**
	 * Raw server reply, written by the POST callback and parsed by applyLeaderboardData; being
	 * static, it is reparsed when a later instance finds levelCache filled.
	 */
	public static String responseData = "";
	/**
	 * Maps one-based level numbers to a Track of Notice items; it is created once and kept across
	 * instances, which lets initLoad skip the network request.
	 */
	public static PropertyMap levelCache;
	/**
	 * Golden flags from the reply, read by zero-based level index; each constructor replaces the
	 * list.
	 */
	public static ObjectList submittedScores;
	/**
	 * When true, initLoad discards the cache and fetches again.
	 */
	public static boolean skipCache;

	public static void setIdle(boolean b) {
	}

	/**
	 * These static helpers take the screen explicitly so that Entry and the anonymous callbacks
	 * can read or set its fields and call its methods.
	 */
	public static int getCurrentLevel(LeaderboardScreen ref) {
		return ref.currentLevel;
	}

	public static SpineAnimationData getImageLoader(LeaderboardScreen ref) {
		return ref.imageLoader;
	}

	public static GameFont getFontNormal(LeaderboardScreen ref) {
		return ref.fontNormal;
	}

	public static GameFont getFontGolden(LeaderboardScreen ref) {
		return ref.fontGolden;
	}

	public static HomeScreen getManager(LeaderboardScreen ref) {
		return ref.manager;
	}

	public static void setLoading(LeaderboardScreen ref, boolean b) {
		ref.loading = b;
	}

	public static void setShowEntries(LeaderboardScreen ref, boolean b) {
		ref.showEntries = b;
	}

	public static void setLoadFailed(LeaderboardScreen ref, boolean b) {
		ref.loadFailed = b;
	}

	public static void triggerChallengeClicked(LeaderboardScreen ref) {
		ref.trackChallengeClicked();
	}

	public static void triggerApplyScores(LeaderboardScreen ref) {
		ref.applyLeaderboardData();
	}

	public static void triggerLoadScores(LeaderboardScreen ref) {
		ref.loadLeaderboard();
	}

	public static void setResponseData(String s1) {
		responseData = s1;
	}

	/**
	 * -999 means no pointer is tracked; the first pressed pointer stays tracked until it is
	 * released.
	 */
	public int touchPointer = -999;
	/**
	 * Amount to move the visible entries on each update, eased toward 0 at the rate scrollSpeed.
	 */
	public float scrollOffset = 0;
	public float scrollSpeed = 0.1f;
	/**
	 * -1 means not set yet; updateLogic fills them. currentLevel is the first visible non-golden
	 * unlocked entry, used as the tutorial target.
	 */
	public int firstVisible = -1, lastVisible = -1, currentLevel = -1;
	public HomeScreen manager;
	public SpineAnimationData imageLoader;
	public String scoreSubmission;
	public boolean loading, showEntries, active, challengeEnabled, loadFailed;
	public Bitmap background;
	public GameFont fontNormal, fontGolden;
	public int lastTouchY, dragDistance;
	public float startY;

	/**
	 * Entries are created before initLoad, because applying cached data writes into them; the
	 * fonts are assigned after initLoad.
	 */
	public LeaderboardScreen(HomeScreen addView) {
		this.manager = addView;
		imageLoader = new SpineAnimationData("Images/GUI/TabbedView/leaderboard/", 0.9f);
		entries = new ObjectList();
		submittedScores = new ObjectList();
		startY = 0.18f * GameManager.screenHeight;
		for (int i = 0; i < LevelManager.levelList.size(); i++) {
			// Entries are stacked 250 units apart from startY, 18% down the screen (the UI height is
			// fixed, so there is no vertical offset). With height 1000, startY is 180 and entry 2 sits at 680.
			entries.add(new Entry(i, getDeltaTime() + GameManager.screenWidth / 2.0f, startY + i * 250));
		}
		// Created only when absent so that results cached by an earlier instance survive.
		if (levelCache == null) {
			levelCache = new PropertyMap();
		}
		background = new Bitmap("Images/GUI/TabbedView/bg1.png");
		initLoad();
		// Both font fields refer to the same GameFont; if creation throws, the trace is printed
		// and both stay null.
		try {
			fontNormal = GameFont.of(GameController.thinFont);
			fontGolden = fontNormal;
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Later calls send leaderboardClicked with the unlocked level plus one, the upgrade count and
	 * getBalance(1), and pass a pipe-separated line with the unlocked level without the plus one
	 * to Logger2.logDelayed with 8000. Exceptions are printed and ignored.
	 */
	private void trackLeaderboardClicked() {
		if (firstOpen == false) {
			firstOpen = true;
			return;
		}
		try {
			HashMapWrapper extraData2 = new HashMapWrapper();
			extraData2.put("unlockedLevel", LevelManager.getUnlockedLevel() + 1);
			extraData2.put("unlockedUpgrades", SessionHooks.getCount());
			extraData2.put("currency", CurrencyWallet.getBalance(1) + "");
			Analytics.sendEvent("leaderboardClicked", extraData2, false);
			Logger2.logDelayed("leaderboardClicked" + "|" + (LevelManager.getUnlockedLevel()) + "|"
					+ SessionHooks.getCount() + "|" + CurrencyWallet.getBalance(1) + "|", 8000);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void exitView() {
		super.exitView();
		active = false;
	}

	/**
	 * Each call resets the result flags and starts a new thread that runs fetchLeaderboard through
	 * run.
	 */
	public final void startLoading() {
		showEntries = false;
		loadFailed = false;
		loading = true;
		new Thread(this).start();
	}

	public final void trackChallengeClicked() {
		// enterView clears challengeEnabled while the idle tutorial points at a challenge bone, so
		// no challengeClicked event is sent then.
		if (challengeEnabled == false)
			return;
		try {
			HashMapWrapper extraData2 = new HashMapWrapper();
			extraData2.put("level", LevelManager.getCurrentLevel().getDisplayName() + "");
			Analytics.sendEvent("challengeClicked", extraData2, false);
			Logger2.logDelayed("challengeClicked" + "|" + LevelManager.getCurrentLevel().getDisplayName(), 8000);
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	public void onKeyRepeated(int keyCode, int value) {
	}

	/**
	 * Joins each level with a positive score as level|score; using one-based levels: scores 120, 0
	 * and 75 give "1|120;3|75;". It returns an empty string when nothing is scored and also keeps
	 * the result in the scoreSubmission field.
	 */
	public String buildSubmitScoreString() {

		int total = LevelManager.levelList.size();
		scoreSubmission = "";
		for (int i = 0; i < total; i++) {

			int score = LevelScores.getScore(i);
			if (score > 0) {
				String tempResult = (i + 1) + "|" + score;
				scoreSubmission += tempResult + ";";
			}
		}

		return scoreSubmission;
	}

	/**
	 * On non-desktop platforms the passed string is dropped and replaced by the formatted device
	 * parameters; on desktop, fixed version, app name and device id parameters are appended to it.
	 */
	public final String buildRequestUrl(String url) {

		if (Gdx.app.getType() != (Application.ApplicationType.Desktop)) {
			url = Connectivity.getDeviceParams(true);
			url = Connectivity.formatParams(url);
		} else {
			url += "&appVersion=150";
			url += "&appName=" + SaveManager.getAppName();
			url += "&deviceUID=" + "desktopID";
		}
		return url;
	}

	/**
	 * The form data is the UUID and level name, then packageName, a response entry count of 3 and
	 * the level count, then the platform parameters, then submitScore when there is anything to
	 * submit.
	 */
	public final void fetchLeaderboard() {
		String levelName = LevelScores.getLevelName();
		String postData = "&UUID=" + GameManager.uuid + "&fname=" + levelName;
		DebugLog.log("postData: " + postData);
		String finalUrl = "&packageName=" + SaveManager.getPackageName() + "&responseEntriesCount=" + 3
				+ "&levelEntriesCount=" + LevelManager.levelList.size() + "";

		String scoreSubmission = buildSubmitScoreString();
		if (!scoreSubmission.equals("")) {
			scoreSubmission = "&submitScore=" + scoreSubmission;
		} else {
			scoreSubmission = "";
		}
		// On non-desktop platforms buildRequestUrl dropped the package fields, so they are
		// appended again after the device parameters; on desktop they are already included, so
		// nothing is added.
		finalUrl = buildRequestUrl(finalUrl)
				+ (Gdx.app.getType() != (Application.ApplicationType.Desktop) ? finalUrl : "");

		if (!scoreSubmission.equals("")) {
			finalUrl += scoreSubmission;
		}
		postData += finalUrl;
		String url = "https://scores.example/Leaderboards/leaderboard.php";
		// A non-null reply stores the data, flags success and hands parsing to loadLeaderboard; a
		// null reply or any exception marks the load as failed, which renderUI shows as the
		// failure message.
		GameUtils.postRequest(url, postData, new StringCallback() {

			@Override
			public void onString(String s) {
				DebugLog.log("response:" + s);
				try {
					if (s != null) {
						setResponseData(s);
						setLoadFailed(LeaderboardScreen.this, false);
						setShowEntries(LeaderboardScreen.this, true);
						setLoading(LeaderboardScreen.this, false);
						triggerLoadScores(LeaderboardScreen.this);
					} else {
						setLoadFailed(LeaderboardScreen.this, true);
						setLoading(LeaderboardScreen.this, false);
						setShowEntries(LeaderboardScreen.this, false);
					}
				} catch (Exception e) {
					setLoadFailed(LeaderboardScreen.this, true);
					setLoading(LeaderboardScreen.this, false);
					setShowEntries(LeaderboardScreen.this, false);
				}
			}
		});

	}

	/**
	 * Each group of four fields is timestamp, name, level and score: "t|Ann|2|900|t|Bob|2|850"
	 * adds two notices to level 2's Track. A reply without "-", or with a field count that isn't a
	 * multiple of four, throws, and loadLeaderboard turns this into a failed load.
	 */
	public final void applyLeaderboardData() {
		// the part before '-' holds entries of four fields each, the part after it one golden flag per level
		String[] splits = responseData.split("-");
		String first = splits[0];
		String second = splits[1];

		String[] data = first.split("\\|");

		// Existing tracks are emptied rather than removed before the new rows are added.
		if (levelCache != null) {
			Object[] keys = levelCache.keyArray();
			for (int i = 0; i < keys.length; i++) {
				((Track) levelCache.get((Integer) keys[i])).list.clear();
			}
		}

		for (int i = 0; i < data.length; i += 4) {
			String timeStamp = data[0 + i];

			int level = Integer.parseInt(data[2 + i]);

			String name = data[1 + i];

			int score = Integer.parseInt(data[3 + i]);

			// Rows for the same level are appended to one Track in reply order; a new level gets a
			// Track keyed by its one-based number.
			Track value = ((Track) levelCache.get(level));
			if (value != null) {
				value.addItem(new Notice(name, timeStamp, score));
			} else {
				Track track = new Track(level);
				track.addItem(new Notice(name, timeStamp, score));
				levelCache.put(level, track);
			}
		}

		// Each flag is parsed to an Integer and appended; the loop below reads it by zero-based
		// level index.
		data = second.split("\\|");
		for (int i = 0; i < data.length; i++) {
			submittedScores.add(Integer.valueOf(data[i]));
		}

		// Level keys are one-based, so key 3 updates entries.get(2) with its Track's first notice
		// and the flag at index 2.
		Object[] keys = levelCache.keyArray();
		for (int i = 0; i < keys.length; i++) {
			int index = ((Integer) keys[i]).intValue() - 1;
			Track value = ((Track) levelCache.get((Integer) keys[i]));
			((Entry) entries.get(index)).setEntry(((Notice) value.list.get(0)).name, ((Notice) value.list.get(0)).level,
					(Integer) submittedScores.get(index));
		}
	}

	@Override
	public void onKeyReleased(int keyCode, int value) {
	}

	/**
	 * On the main thread the data is parsed at once; otherwise parsing is posted with
	 * Gdx.app.postRunnable, so skeleton changes happen on the main loop. A parse exception sets
	 * loading and showEntries false and loadFailed true.
	 */
	public final void loadLeaderboard() {

		if (Thread.currentThread().getId() == GameGDX.mainThreadId) {
			try {
				applyLeaderboardData();
			} catch (Exception ignored) {

				loading = false;
				showEntries = false;
				loadFailed = true;
			}
		} else {
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					try {
						triggerApplyScores(LeaderboardScreen.this);
					} catch (Exception ignored) {
						setLoading(LeaderboardScreen.this, false);
						setShowEntries(LeaderboardScreen.this, false);
						setLoadFailed(LeaderboardScreen.this, true);
					}
				}
			});

		}
		DebugLog.log("");

	}

	@Override
	public void onKeyPressed(int keyCode, int value) {
	}

	/**
	 * startLoading sets the same flags again and then starts the fetch thread.
	 */
	public final void resetStates() {
		loadFailed = false;
		loading = true;
		showEntries = false;
		startLoading();
	}

	/**
	 * Returns the notice list for zero-based level i, stored under key i + 1, or null when the
	 * cache is absent or the lookup fails, including a level without a Track.
	 */
	public static ObjectList getLevelEntries(int i) {
		try {
			if (levelCache != null)
				return ((Track) levelCache.get(i + 1)).list;
		} catch (Exception ignored) {

		}
		return null;
	}

	/**
	 * While lastVisible is below 5, the limit is the bottom edge of the last visible entry (its y
	 * plus half its bounds height); from 5 on, it is 90% of the screen height, which is 900 for a
	 * height of 1000.
	 */
	private float getBottomLimit() {
		if (lastVisible < 5) {
			return ((Entry) entries.get(lastVisible)).y
					+ ((Entry) entries.get(lastVisible)).inputHandler.getHeight() / 2.0f;
		}
		return GameManager.screenHeight * 0.9f;
	}

	private float getTopLimit() {
		return startY;
	}

	/**
	 * Runs only when lastVisible is above 0, so a single visible entry never scrolls. With startY
	 * 180, the first entry at 170 and an offset of 30, 200 exceeds 180, so the offset drops by 20
	 * to 10 and the first entry lands on 180.
	 */
	public final void updateScroll() {

		if (firstVisible > -1 && lastVisible > 0) {
			Entry first = (Entry) entries.get(firstVisible);
			Entry last = (Entry) entries.get(lastVisible);
			if (scrollOffset > 0 && first.getX() + scrollOffset > getTopLimit()) {
				scrollOffset -= Math.abs(first.getX() + scrollOffset - getTopLimit());
			} else if (scrollOffset < 0 && last.getX() + (last.inputHandler.getHeight() / 2.0f) + scrollOffset < getBottomLimit()) {
				scrollOffset += Math.abs(last.getX() + (last.inputHandler.getHeight() / 2.0f) + scrollOffset - getBottomLimit());
			}

			for (int i = firstVisible; i <= lastVisible; i++) {
				((Entry) entries.get(i)).scroll(scrollOffset);

			}
		}
		// The eased offset is applied again on every update, so the list keeps gliding after a
		// drag while it decays.
		scrollOffset = GeometryUtils.lerp(scrollOffset, 0, scrollSpeed);
	}

	@Override
	public void loadResources() {
	}

	@Override
	public void render(PolygonSpriteBatch batch, float point) {
	}

	@Override
	public void render3D(ModelBatch modelBatch) {
	}

	/**
	 * The background and all texts include getDeltaTime() in x, as the entries do. The failure
	 * text also appears when nothing failed but no entry has a score, since the visible range then
	 * stays at -1.
	 */
	@Override
	public void renderUI(PolygonSpriteBatch batch) {

		Bitmap.drawBitmapRect(batch, background,
				GameManager.screenWidth / 2.0f - background.getWidth() / 2.0f + getDeltaTime(),
				0, background.getWidth() / 2.0f, 0.0f, 0, 1, 1);

		if (loading) {
			GameController.levelClearFont.drawString("Loading", batch, GameManager.screenWidth / 2.0f
					- GameController.levelClearFont.measureWidth("Loading") / 2.0f + getDeltaTime(),
					GameManager.screenHeight / 2 - GameController.levelClearFont.getHeight() / 2);
		} else if (!loadFailed && (firstVisible != -1 || lastVisible != -1)) {
			if (showEntries) {
				if (firstVisible > -1 && lastVisible > -1) {
					for (int i = firstVisible; i <= lastVisible; i++) {
						((Entry) entries.get(i)).draw(batch);
					}
				}
			}
		} else {
			GameController.levelClearFont.drawString("Could not load scores", batch,
					GameManager.screenWidth / 2.0f
							- GameController.levelClearFont.measureWidth("Could not load scores") / 2.0f + getDeltaTime(),
					GameManager.screenHeight / 2);

			GameController.levelClearFont.drawString("Please Try Again later..", batch, GameManager.screenWidth / 2.0f
					- GameController.levelClearFont.measureWidth("Please Try Again later..") / 2.0f + getDeltaTime(),
					GameManager.screenHeight / 2 + GameController.levelClearFont.lineHeight);
		}
	}

	@Override
	public void unloadResources() {
	}

	/**
	 * Only the tracked pointer moves the list, and only when no tutorial target is set and the
	 * screen is active; the offset becomes the midpoint of the old offset and the movement since
	 * the last event, so an offset of 0 and a 20-pixel move give 10.
	 */
	@Override
	public void onPointerDragged(final int pointerId, final int pX, final int pY) {
		if (!TutorialManager.getInstance().hasTarget()) {
			if (active) {
				if (touchPointer == pointerId) {
					float lerp = GeometryUtils.lerp(this.scrollOffset, pY - lastTouchY, 0.5f);
					this.scrollOffset = lerp;
					lastTouchY = pY;
					// Once dragDistance is past 100, nothing more is added to it.
					if (dragDistance > 100) {
						return;
					}
					dragDistance += Math.abs(lerp);
					isReady = true;
				}
			}
		}
	}

	@Override
	public void onPointerPressed(final int pointerId, final int pX, final int pY) {
		// A second finger pressed during a drag neither takes over tracking nor resets
		// dragDistance.
		if (touchPointer == -999) {
			touchPointer = pointerId;
			lastTouchY = pY;
			dragDistance = 0;
		}
	}

	/**
	 * A tracked drag longer than 10 returns early and keeps scrollOffset, so the list glides on;
	 * short drags and untracked pointers reach every visible entry's onTouch, and the offset is
	 * then zeroed.
	 */
	@Override
	public void onPointerReleased(final int pointerId, final int pX, final int pY) {
		if (touchPointer == pointerId) {
			isReady = false;
			touchPointer = -999;
			// a drag of more than 10 pixels is not treated as a tap
			if (dragDistance > 10) {
				return;
			}
		}
		if (firstVisible > -1 && lastVisible > -1) {
			for (int i = firstVisible; i <= lastVisible; i++) {
				((Entry) entries.get(i)).onTouch(pX, pY);
			}
		}
		this.scrollOffset = 0;
	}

	@Override
	public void onAfterLoad() {
	}

	/**
	 * This must be the last call on the screen, because updateLogic and enterView use entries, and
	 * claimRewards does nothing once manager is null.
	 */
	@Override
	public void finish() {
		entries.clear();
		entries = null;
		manager = null;
	}

	public ObjectList entries;

	/**
	 * lastVisible becomes the last index of the leading run of entries with a positive levelScore;
	 * scores of 500, 300, 0 and 200 give 1. The scan stops at the first zero and never lowers
	 * lastVisible, and firstVisible becomes 0 once any entry counts.
	 */
	@Override
	public void updateLogic() {
		updateScroll();

		for (int i = 0; i < entries.size(); i++) {
			int score = Entry.getScore((Entry) entries.get(i));
			if (score > 0) {
				lastVisible = i;
			} else {
				break;
			}
		}
		if (lastVisible >= 0) {
			firstVisible = 0;
		}
		if (firstVisible > -1 && lastVisible > -1) {
			for (int i = firstVisible; i <= lastVisible; i++) {
				((Entry) entries.get(i)).updateEntry();

				// currentLevel is set only once, to the first visible non-golden entry whose level
				// index is at most the unlocked level.
				if (((Entry) entries.get(i)).goldenFlag != 1 && currentLevel == -1) {
					LevelInfo levelById = LevelManager.getLevelById(i);
					if (levelById != null && levelById.getLevelIndex() <= LevelManager.getUnlockedLevel()) {
						currentLevel = i;
					}
				}
			}
		}

	}

	@Override
	public void onGameEvent(int eventID, String param) {

	}

	@Override
	public void onGameCommand(int command, int param, String[] errorParam) {

	}

	/**
	 * Runs on the thread created by startLoading.
	 */
	@Override
	public void run() {
		fetchLeaderboard();
	}

	/**
	 * Moves the visible entries by the gapBetween distance between entry i's y and half the screen
	 * height, positive when y is below that value and negative otherwise, then clamps it with the
	 * same top and bottom limits as updateScroll.
	 */
	public final void snapToEntry(int i) {
		float delta = GeometryUtils.gapBetween(((Entry) entries.get(i)).getX(), GameManager.screenHeight / 2.0f);

		float finalAmount = (((Entry) entries.get(i)).getX() < GameManager.screenHeight / 2.0f) ? delta : -delta;
		if (firstVisible > -1 && lastVisible > 0) {
			Entry first = (Entry) entries.get(firstVisible);
			Entry last = (Entry) entries.get(lastVisible);
			if (finalAmount > 0 && first.getX() + finalAmount > getTopLimit()) {
				finalAmount -= Math.abs(first.getX() + finalAmount - getTopLimit());
			} else if (finalAmount < 0 && last.getX() + (last.inputHandler.getHeight() / 2.0f) + finalAmount < getBottomLimit()) {
				finalAmount += Math.abs(last.getX() + (last.inputHandler.getHeight() / 2.0f) + finalAmount - getBottomLimit());
			}
			for (int j = firstVisible; j <= lastVisible; j++) {
				((Entry) entries.get(j)).scroll(finalAmount);
			}
		}
	}

	/**
	 * An empty cache or skipCache triggers a fresh fetch; otherwise the cached data is shown at
	 * once by parsing the static responseData again.
	 */
	public final void initLoad() {
		if (levelCache.size() == 0 || skipCache) {
			levelCache.clear();
			resetStates();

		} else {
			showEntries = true;
			loading = false;
			loadFailed = false;
			loadLeaderboard();
		}
	}

	/**
	 * Undoes earlier scrolling and re-stacks the entries at startY + i * 250 for the current
	 * screen height, which requires one entry per level. After a challenge, a beaten score turns
	 * that entry golden, restarts the manager cooldown for 2 seconds and centers the entry.
	 * Otherwise, with a currentLevel, either the idle tutorial locks input and targets its
	 * challenge bone, or every locally beaten entry becomes golden.
	 */
	@Override
	public void enterView() {
		super.enterView();
		challengeEnabled = true;
		loadUuid();

		for (int i = 0; i < entries.size(); i++) {
			((Entry) entries.get(i)).resetScroll();
		}
		startY = 0.18f * GameManager.screenHeight;
		for (int i = 0; i < LevelManager.levelList.size(); i++) {
			((Entry) entries.get(i)).y = startY + i * 250;
		}
		if (LoadingScreen.getCustomIndex() > -1) {
			int index = LoadingScreen.getCustomIndex();
			int i = LoadingScreen.getCustomIndex();
			int savedScore = Entry.getScore((Entry) entries.get(i));

			if (LevelScores.getScore(i) > savedScore) {
				((Entry) entries.get(i)).setChallengeEntry(LevelScores.getLevelName(), LevelScores.getScore(i), 1);
				manager.upgradeCooldown.setDurationSeconds(2.0f);
				manager.upgradeCooldown.restart();
			}
			snapToEntry(index);
		} else if (!(firstVisible > -1 && lastVisible > -1)) {
		} else {

			if (currentLevel > -1) {
				if (!TutorialManager.getInstance().isIdleTutorialShown()) {
					Bone challengeBone = ((Entry) entries.get(currentLevel)).challengeBone;
					HomeScreen.lockInput();
					TutorialManager.getInstance().setBoneTarget(challengeBone, TutorialManager.tutorialUpId);
					snapToEntry(0);
					challengeEnabled = false;
				} else {
					for (int i = 0; i < entries.size(); i++) {
						int savedScore = Entry.getScore((Entry) entries.get(i));

						if (LevelScores.getScore(i) > savedScore) {
							((Entry) entries.get(i)).setEntry(LevelScores.getLevelName(), LevelScores.getScore(i), 1);
						}
					}
				}
			}
		}
		DebugLog.log("");
		// Setting active enables dragging; the analytics event is sent afterwards.
		active = true;
		trackLeaderboardClicked();
	}

	public final void loadUuid() {
		// A stored UUID is reused; otherwise generateUuid makes and stores one.
		if (Prefs.getString("UUID", null) != null) {
			GameManager.uuid = Prefs.getString("UUID", "");
		} else {
			GameManager.generateUuid();
		}
	}

}
