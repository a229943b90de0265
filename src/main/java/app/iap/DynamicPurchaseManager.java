/*
 * Holds static state for dynamic in-app purchase offers: every known offer popup keyed by product
 * id, and the list active on the current view. As a DynamicConfigManager listener, it creates or
 * updates popups when products arrive, completes purchases and shows thanks on success. Each
 * render first refreshes the active list for the current view, dropping purchased offers, then
 * paints it. Touches and showing checks read the same list. reset rebuilds all static state,
 * including pendingList, and registers a new instance as the listener.
 */
package app.iap;

import util.GameUtils;

import app.booster.ShopItem;
import app.collections.HashMapWrapper;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameController;
import com.taltavik.riextensions.pushmessage.dynamicConfig.DynamicConfigManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;

import app.billing.Billing;
import app.billing.Callback;
import app.billing.ProductInfo;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class DynamicPurchaseManager extends DynamicConfigManager implements DynamicConfigManager.Listener {

	/**
	 * Popups shown on the current view. The list is cleared whenever the view changes and refilled
	 * only by onProductReceived.
	 */
	public static ArrayList activeOffers = new ArrayList();
	/**
	 * Maps product id to its IapPopup, or to a SubscriptionPopup for subscription products.
	 */
	public static HashMapWrapper offersByProductId = new HashMapWrapper();
   
	public static ArrayList<IapPopup> pendingList;
	public static String currentSpot;
	public static boolean suspended;
	/**
	 * Set while handleTouch walks the offers, so a nested call made during that walk skips the
	 * loop.
	 */
	public static boolean iterating = false ;
	
	/**
	 * View id whose offers are held in activeOffers. -1 means none has been seen since reset.
	 */
	public static int storeIndex = -1 ;
	
	public static void refreshActiveOffers() {
		// Trace: if the view id changes from 2 to 5, storeIndex becomes 5 and activeOffers is
		// emptied. A view id of -1 also resets the config's spot index and empties the list.
		int index = GameManager.currentCanvas.getViewId();
		
		if(index != -1){
			if (storeIndex != index ) {
				storeIndex = index;
				activeOffers.clear();
			}
			
			currentSpot = DynamicConfigManager.getSpotName(index);
			
			// With no spot name for the view, or no active offers, the per-offer updates below are
			// skipped.
			if(currentSpot == null || activeOffers.isEmpty())
				return ;
		}
		else
		{
			DynamicConfigManager.currentSpotIndex = -1;
			activeOffers.clear();
			return ;
		}
				
		ArrayList tempList = activeOffers;
		
		// purchased offers are dropped through the iterator while walking the list
		Iterator iter = tempList.iterator();
		while (iter.hasNext()) {
			IapPopup indiv =  (IapPopup) iter.next();
        	indiv.update();
        	// Offers whose checked product is null stay in the list.
        	if(indiv.getProductChecked(true) != null)
        	{
            	if(indiv.getProductChecked(true).state == DynamicIAPProduct.State.PURCHASED)
            		iter.remove();
        	}
        	
        }
		
		
	}

	/**
	 * Keys are copied to a String array first, so a non-String key throws ClassCastException
	 * before any fulfilment. Each key is passed with its mapped data string to
	 * ShopItem.fulfillPurchase, always with the flags true and false.
	 */
	public static void fulfillPurchases(HashMapWrapper map, boolean isPurchased,int purchaseType) {
		
		Object[] keys = map.keys();
        String[] strArr = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            strArr[i] = (String) keys[i];
        }
        			System.out.println("Dynamic Purchase fullFillPurchase ");
        
		for (int i = 0; i < strArr.length; i++) {

			String data = (String) map.get(strArr[i]);
			ShopItem.fulfillPurchase( strArr[i], data , true,false);
		}
		
	}

	/**
	 * Collects the ids of POPUP offers and queries billing for them. Any pending purchase callback
	 * found is then processed. An exception for one product is printed, and the loop moves on to
	 * the next.
	 */
	public static void showPopupProducts() {
		
		 Object[] keys = offersByProductId.keys();
		 ArrayList<String> newList = new ArrayList<String>();

		for (int i = 0; i < keys.length; i++) {

			if(((IapPopup)offersByProductId.get(keys[i])).product.displayType == DynamicIAPProduct.DisplayType.POPUP)
				newList.add(((IapPopup)offersByProductId.get(keys[i])).product.productId);
		}

		// Passing a String[] to toArray gives an array whose runtime type is String[], so the cast
		// in the query call succeeds.
		Object[] objArr = newList.toArray(new String[0]);
		
		ProductInfo[] product = Billing.queryProducts((String[])objArr);

		for (int k = 0; k < product.length; k++)
		{
		try{
			Callback cb = product[k].pendingPurchase;
			if(cb!= null)
				Billing.processPurchase(cb);
		}catch(Exception e){
			e.printStackTrace();
		}
		}
	}

	public static void reset() {
		
		pendingList = new ArrayList();
		activeOffers = new ArrayList();
		offersByProductId = new HashMapWrapper();
		currentSpot = null;
        iterating = false ;
        storeIndex = -1;
		DynamicConfigManager.register(new DynamicPurchaseManager());
		
	}

	/**
	 * True when any active offer has a product, no linked product, and the SHOWING state. Any
	 * exception is printed and the result is false.
	 */
	public static boolean isShowingOffer() {
		
		try{
			if(activeOffers == null)
				return false ;
			
			for (int index = 0; index < activeOffers.size(); index++) 
	        {	
	        	if (((IapPopup) activeOffers.get(index)).product != null && ((IapPopup) activeOffers.get(index)).product.linkedProduct == null && ((IapPopup) activeOffers.get(index)).product.state == DynamicIAPProduct.State.SHOWING)
	    			return true ;
	    	}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return false ;
	}

	/**
	 * Every active offer receives the touch, not only the first that handles it. The result is
	 * true if any offer handled it, and false while suspended.
	 */
	public static boolean handleTouch(int pX, int pY) {
		
		ArrayList tempList = activeOffers;
		
		if(suspended)
			return false ;
		
		boolean isPressed = false ;
		
		if(!iterating){
			
			for (Object obj : tempList) {
				IapPopup indiv =  (IapPopup) obj;
				
				iterating = true ;

	        	if(indiv.handleTouch(pX, pY))
	        		isPressed = true ;
	        }
			
		}

		iterating = false ;
		
		return isPressed ;
	}

	/**
	 * The touch coordinates are not used. The test is the same top-level SHOWING check as
	 * isShowingOffer.
	 */
	public static boolean isAnyShowing(int pX, int pY) {
		
		if(suspended)
			return false ;
		
		for (int index = 0; index < activeOffers.size(); index++) 
        {	
        	if (((IapPopup) activeOffers.get(index)).product.linkedProduct == null && ((IapPopup) activeOffers.get(index)).product.state == DynamicIAPProduct.State.SHOWING)
    			return true ;
    	}
			
		return false ;
	}

		
	public static void render(PolygonSpriteBatch pbb) {
		
		if(suspended)
			return ;
			
		// Refreshing first makes the list match the current view and drops purchased offers before
		// anything is painted.
		refreshActiveOffers();

		ArrayList tempList = activeOffers;
		
		if(tempList.isEmpty())
			return;
		
        for (Object obj : tempList) {
        	IapPopup indiv =  (IapPopup) obj;
        	// onShowing is called on the shared IapPopup.instance once per painted offer.
        	IapPopup.instance.onShowing();
        	
        	indiv.paint(pbb);
        }
		
	}

	@Override
	public boolean onPurchaseSuccess(DynamicIAPProduct product, Callback data) {

		// Scans every known popup, not only active ones. The first popup whose checked product id
		// matches stores the purchase result and completion message, removes ads and shows thanks,
		// then the method returns true. It returns false when nothing matches.
		if(product == null)
			return false ;

		Object[] keys = offersByProductId.keys();
		
		for (int i = 0; i < keys.length; i++) 
	    {	
			IapPopup renderer = (IapPopup)offersByProductId.get(keys[i]);
	    	if(renderer.getProductChecked(true).productId.equals(product.productId))
	    	{

	    		 	renderer.product.setPurchaseResult(data);
	    		 	renderer.product.completionMessage = "Your Purchase of "+ data.productName +" is Complete, Rewards are granted" ;
	    		 	
	    		 	GameController.removeAds();

					renderer.showPurchaseThanks();
					
				return true ;
	    	}
		}
		
		return false ;
	}

	@Override
	public void onProductReceived(DynamicIAPProduct product, boolean isDynamicUpdated) {

		try {
			if (offersByProductId.containsKey(product.productId)) {
            	IapPopup renderer = (IapPopup)offersByProductId.get(product.productId);

            	if(renderer.allPrefsMatch() && !activeOffers.contains(renderer)){
            		
            		sendImpression(product);
					activeOffers.add(renderer);
            	}
            	
				renderer.slideTarget = product.slideTarget;

            } else if(!isDynamicUpdated && !offersByProductId.containsKey(product.productId)){
            	
            	IapPopup renderer;
            	if (product.displayType == DynamicIAPProduct.DisplayType.SUBSCRIPTION)
            		renderer = new SubscriptionPopup((DynamicIAPProduct) product);
            	else
            		renderer = new IapPopup((DynamicIAPProduct) product);
            	
            	if(renderer.allPrefsMatch()){
            		// The impression is sent before the state is forced to SHOWING below, so its
            		// event type depends on the state the product arrived with.
            		sendImpression(product);
					activeOffers.add(renderer);
            	}

				renderer.product.state = DynamicIAPProduct.State.SHOWING;
				offersByProductId.put(product.productId, renderer);
            	
            }else{
            	
            	IapPopup renderer;
            	if (product.displayType == DynamicIAPProduct.DisplayType.SUBSCRIPTION)
            		renderer = new SubscriptionPopup((DynamicIAPProduct) product);
            	else
            		renderer = new IapPopup((DynamicIAPProduct) product);

            	offersByProductId.put(product.productId, renderer);

            	// Without a spot list, the popup stays registered but is never made active here.
            	if(product.properties == null || product.properties.get("spot") == null)
					return ;
				String[] list = (String[]) product.properties.get("spot");

				for (int z = 0;z < list.length;z++) 
				{
					if(list[z].equals(currentSpot)){
						
	            		if(renderer.allPrefsMatch()) {
	            			sendImpression(product);
							activeOffers.add(renderer);
	            		}
						return ;
					}
				}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		
	}

	@Override
	public void onPurchaseUpdate(DynamicIAPProduct product, String token) {

		
		// Only active offers are searched. Every one whose product id matches completes the
		// purchase with the token.
		if (product == null) return ;
		
		Iterator iter = activeOffers.iterator();
	        
		  while (iter.hasNext()) {
			  
			  
		        IapPopup offer = (IapPopup) iter.next();
		        
		        if(offer.getProduct().productId.equals(product.productId))
		        	offer.completePurchase( token) ;
		  }   
		
	}

	@Override
	public void onConfigReceived(JSONObject pushPayload) {
		
	}

	@Override
	public void onProductChanged(DynamicIAPProduct d) {
		GameUtils.onDynamicProductChanged();
	}

	@Override
	public void onProductIdReceived(String pSKU) {
		
	}
	/**
	 * A SHOWING product sends an impression event flagged as automatic. A MINIMIZED product sends
	 * a sticker impression. Any other state sends nothing.
	 */
	public void sendImpression(DynamicIAPProduct product){
	
	if(product.state == DynamicIAPProduct.State.SHOWING){
		HashMapWrapper str = new HashMapWrapper();
		str.put("isAutoImpression", "true");
		
		product.sendEventWithParams(DynamicIAPProduct.EVENTS.IMPRESSION, product.productId ,str);
	}
	else if(product.state == DynamicIAPProduct.State.MINIMIZED)
	product.sendEvent(DynamicIAPProduct.EVENTS.STICKER_IMPRESSION,product.productId);
		
	}

}
