/*
 * Shows one selectable character skin card in the upgrade view and runs its unlock flow. The
 * constructor builds a Spine skeleton with collision boxes. It then settles the unlocked flag from
 * a pending in-app purchase, the saved storage keys, a free coin price or an active tutorial. Each
 * frame update poses the card at its anchor bone and render draws the labels at the name and buy
 * bones. A tap on the buy box either starts a background in-app purchase or spends wallet
 * currency. Every unlock goes through unlock, which saves the flag, selects the character and
 * reloads the gameplay player's skeleton.
 */
package com.taltavik.newgameproject.beatemup.gui.viewupgrade;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.DynamicShopPalleteBeatEmUp;
import com.taltavik.newgameproject.beatemup.PlayerBeatEmUp;
import com.taltavik.newgameproject.beatemup.gui.ViewUpgradesBeatEmUp;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import app.storage.Storage;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.iap.PendingIAPInfo;
import com.taltavik.riextensions.iap.billing.IAPPurchaseResponse;
import com.taltavik.gamemanager.Utility;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

public class PlayerCard implements AnimationEventListener {
	public String productId;
	public final GameView view;
	public Bone anchorBone;
	public SpineSkeleton skeleton;
	public CollisionSpine collision;
	public Bone nameBone, buyBone;
	public boolean unlocked;


	public final String characterId;
	public String skinName;
	public int price;
	/**
	 * Set while a background purchase thread runs; handleTouch checks it so a second tap does not
	 * start another purchase.
	 */
	public boolean purchasing = false;
	public IAPPurchase purchase;
	public int idleAnim, buyClickAnim;

	public PlayerCard(GameView view, String characterId, String productId, String skinName, int price, SkeletonResources list, Bone anchor) {
		this.productId = productId;
		this.characterId = characterId;
		this.skinName = skinName;
		this.price = price;
		idleAnim = PlatformService.getAnimationId(characterId);
		buyClickAnim = PlatformService.getAnimationId("buyClick");
		skeleton = new SpineSkeleton(this, list);
		// The idle animation starts here; animationStateCompleteOfSkeleton returns to it after the
		// buy click animation, which refreshUnlockState plays once.
		skeleton.setAnimation(idleAnim, -1);
		collision = new CollisionSpine(skeleton.skeletonInstance);
		nameBone = skeleton.skeletonInstance.findBone("name");
		buyBone = skeleton.skeletonInstance.findBone("buy");

		// A completed purchase that was never delivered is applied first: the card unlocks, the
		// game completes the purchase and the store clears it by id.
		PendingIAPInfo pendingInfo = Game.getPendingPurchase(productId);
		if (pendingInfo != null) {
			unlock();
			Game.completePendingPurchase(pendingInfo);
			IAP.clearPendingPurchase(pendingInfo.purchaseId);
		}

		unlocked = Boolean.parseBoolean(Storage.getValue(skinName + "_unlocked", "false"));

		// The card counts as unlocked when either the skin key or the character key is saved as
		// "true". In that case unlock returns early, so it only does work here for a free coin
		// card (price 0 with product id "---") or during the tutorial.
		if ((unlocked = (unlocked || Boolean.parseBoolean(Storage.getValue(characterId+"_unlocked", "false")))) || (price == 0 && productId.equalsIgnoreCase("---")) || Game.isTutorialActive) {
			unlock();
		}

		// view is still unassigned at this point, so refreshUnlockState skips the view's
		// refreshSelection while the selected character's card is being built.
		if (characterId.equals(PlayerProfile.getSelectedCharacter()))
		{
			refreshUnlockState();
		}

		this.view = view;
		anchorBone = anchor;
		purchasing = false;
	}

	//region Animation Event Listener
	@Override
	public void animationEventOfSkeleton(int i, float v, String s) {
	}

	@Override
	public void animationInterruptedOfSkeleton(int i, int i1) {
	}

	@Override
	public void animationStateCompleteOfSkeleton(int i) {
		skeleton.setAnimation(idleAnim, -1);
	}
	//endregion

	public int getPrice() {
		return price;
	}

	public String getCharacterId() {
		return characterId;
	}

	public boolean isSelected() {
		return PlayerProfile.getSelectedCharacter().equals(getCharacterId());
	}

	public boolean isEquipped() {
		return PlayerProfile.getEquippedCharacter().equals(getCharacterId());
	}

	/**
	 * Sends the level, skin, canvas id and wallet balance to analytics; the try block keeps a
	 * logging failure from interrupting unlock, which calls this before saving the flag.
	 */
	public final void trackPurchase() {
		try {
			DictionaryKeyValue data = new DictionaryKeyValue<>();
			data.put("level", "" + LevelInfo.getCurrentLevel());
			data.put("skinName", skinName);
			data.put("spot", GameManager.getCanvasId());
			data.put("currency", "" + PlayerWallet.getBalance(1));

			AnalyticsManager.logEvent("skinPurchased", data, false);

			DebugScreenDisplay.showMessage("skinPurchased|" + skinName, 8000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On desktop, or when Game.isLoggedIn is set, the card unlocks at once without the store;
	 * otherwise the purchase runs on a new thread so the store call does not block the caller.
	 */
	public void startPurchase(final String iapSkuID, final boolean testIAPFailureScenario) {
		if (Gdx.app.getType() != Application.ApplicationType.Desktop && !Game.isLoggedIn) {
			try {
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							purchasing = true;
							// Stays 0 if the store call throws, which notifyPurchaseResult treats
							// as a failed purchase.
							int IAPResponse = 0;
							try {
								if (!Utility.isInternetAvailable()) {
									purchasing = false;
									IAP.showDialog(1010, "Failed", "Purchase Failed, Please connect to the internet and try again", new String[]{"OK"}, null);
									return;
								}
								IAPPurchaseResponse iapPurchaseResponse = IAP.purchaseProduct(iapSkuID, testIAPFailureScenario, true);
								purchase = iapPurchaseResponse.iapPurchase;
								IAPResponse = iapPurchaseResponse.responseCode;
							} catch (Exception e) {
								e.printStackTrace();
							}
							Debug.log(" IAPResponse = " + IAPResponse);
							// The result is handled on this background thread, so a successful
							// purchase calls unlock from here.
							notifyPurchaseResult(iapSkuID, purchase, IAPResponse);
						} catch (Throwable e) {
							purchasing = false;
							e.printStackTrace();
						}
					}
				});
				thread.start();
			} catch (Throwable e) {
				e.printStackTrace();
			}

		} else {
			unlock();
		}
	}

	/**
	 * purchasing is cleared for every result; only codes 101 and 103 play the sound and unlock,
	 * and any other code changes nothing else.
	 */
	private void notifyPurchaseResult(String iapSkuID, IAPPurchase purchase, int IAPResponse) {
		purchasing = false;
		switch (IAPResponse) {
			case 101:
			case 103:
				SoundManager.playSound(153, false);
				unlock();
				break;

			default:
				break;
		}
	}

	/**
	 * The skeleton is drawn before the labels; unlocked cards show EQUIPPED or EQUIP, and locked
	 * cards show BUY or the coin price, e.g. "~250" for price 250.
	 */
	public void render(PolygonSpriteBatch spriteBatch) {
		SpineSkeleton.drawSkeleton(spriteBatch, skeleton.skeletonInstance);
		if (unlocked) {
			if(isEquipped()) {
				((ViewUpgradesBeatEmUp) view).blackFont.drawAtBone(spriteBatch, "EQUIPPED", buyBone);
			}
			else {
				((ViewUpgradesBeatEmUp) view).blackFont.drawAtBone(spriteBatch, "EQUIP", buyBone);
			}

		} else {
			// "---" marks a card bought with in-game currency instead of an IAP product
			if (!productId.equalsIgnoreCase("---")) {
				((ViewUpgradesBeatEmUp) view).blackFont.drawAtBone(spriteBatch, "BUY", buyBone);
			}
			else {
				((ViewUpgradesBeatEmUp) view).blackFont.drawAtBone(spriteBatch, "~" + price, buyBone);
			}
		}

		((ViewUpgradesBeatEmUp) view).blackFont.drawAtBone(spriteBatch, "" + skinName, nameBone);

	}

	/**
	 * The hit box under the touch picks the action: the card's bounding box selects the character,
	 * and the buy box buys or selects it.
	 */
	public void handleTouch(int x, int y) {
		String hotSpotName = collision.getHitBoxName(x, y);
		if (hotSpotName.equalsIgnoreCase("boundingbox")) {
			Game.playTapSound();
			refreshUnlockState();
		} else if (hotSpotName.equalsIgnoreCase("buyBox")) {
			Game.playTapSound();
			// Only a locked card with a real product id goes to the store; an unlocked card of
			// either kind falls into the else branch, where the !unlocked check makes the tap do
			// nothing.
			if (!productId.equalsIgnoreCase("---") && !unlocked) {
				if (!purchasing) {
					startPurchase(productId, false);
				}
			} else {
				int currencyBalence = PlayerWallet.getBalance(1);
				if (!unlocked) {
					// E.g. with a balance of 300 and a price of 250, it spends 250 and unlocks;
					// with a balance of 200 it selects the card and passes the character id to the
					// parent view's purchaseItem.
					if (currencyBalence >= getPrice()) {
						PlayerWallet.spend(price, 1);
						unlock();
					} else {
						if (view != null) {
							refreshUnlockState();
							try {
								((ViewUpgradesBeatEmUp) view).parentView.purchaseItem("" + characterId);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Either saved key reading "true" (parseBoolean ignores case) unlocks the card; unlock is
	 * never called here, so nothing is recorded, tracked or saved.
	 */
	public void refreshUnlocked() {
		unlocked = Boolean.parseBoolean(Storage.getValue(skinName + "_unlocked", "false"));
		unlocked = (unlocked || Boolean.parseBoolean(Storage.getValue(characterId+"_unlocked", "false")));
	}

	/**
	 * Passes the current unlocked flag with the selection, then has the gameplay player apply,
	 * reload and refresh in that order before the view's selection is redrawn.
	 */
	public final void refreshUnlockState()
	{
		PlayerProfile.selectCharacter(characterId, unlocked);


		((PlayerBeatEmUp)ViewGameplay.playerQuery.getPlayer()).applySelectedCharacter();
		((PlayerBeatEmUp)ViewGameplay.playerQuery.getPlayer()).reloadCharacterSkeleton();
		((PlayerBeatEmUp)ViewGameplay.playerQuery.getPlayer()).refreshAfterCharacterChange();


		if(view != null)
			((ViewUpgradesBeatEmUp) view).refreshSelection();

		skeleton.setAnimation(buyClickAnim, 1);
	}	

	/**
	 * The early return means the spend and the analytics event are recorded at most once per card
	 * instance, however many paths call this.
	 */
	public void unlock() {
		if (unlocked) {
			return;
		}
		if (price > 0) {
			ScoreManager.recordSpend("PlayerUpgrades", skinName, price, "" + LevelInfo.getCurrentLevel(), true);
		}
		// A free card with a real product id is still tracked but not recorded as a spend; a free
		// "---" card is neither.
		if (price > 0 || !productId.equals("---")) {
			trackPurchase();
		}


		// unlocked is set before refreshUnlockState so the character is selected as unlocked; the
		// skin key saved below is the one refreshUnlocked and the constructor read back.
		unlocked = true;
		PlayerProfile.selectCharacter(characterId, unlocked);
		refreshUnlockState();
		Storage.setValue(skinName + "_unlocked", "true");
		DynamicShopPalleteBeatEmUp.updateEntry(characterId, false);
	}

	/**
	 * The boxes are updated after the frame so that handleTouch tests against the current pose at
	 * the anchor position.
	 */
	public void updateSkeletonPose() {
		skeleton.skeletonInstance.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
		skeleton.updateFrame();
		collision.updateBoxes();

		// The buy slot shows the "equipped" attachment only on an unlocked card whose character is
		// equipped; every other card shows "buy".
		if (unlocked) {

			if(PlayerProfile.getEquippedCharacter().equals(characterId))
			{
				skeleton.skeletonInstance.setAttachment("buy", "equipped");
			}
			else
			{
				skeleton.skeletonInstance.setAttachment("buy", "buy");
			}
		} else {
			skeleton.skeletonInstance.setAttachment("buy", "buy");
		}

		if (isSelected())
			skeleton.skeletonInstance.setAttachment("selector", "selector");
		else
			skeleton.skeletonInstance.setAttachment("selector", null);
	}

	// ---- the names ViewUpgradesBeatEmUp calls: the per-frame pose step and the re-read of the saved unlock flags

	public void update() {
		updateSkeletonPose();
	}

	public void refreshLockState() {
		refreshUnlocked();
	}
}
