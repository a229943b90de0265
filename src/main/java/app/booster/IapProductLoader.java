/*
 * Builds IapProduct objects from the iap_product array in GameController.iapConfig and appends
 * them to the shared static iapProducts list. Creating a loader replaces that list with an empty
 * one. Each loadIapProducts call appends one product per array entry, so loading twice without a
 * new loader duplicates entries. A JSONException from any entry stops the loop, and the products
 * added before it stay in the list.
 */
package app.booster;

import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.newgameproject.GameController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.collections.ObjectList;
import util.PropertyMap;

public class IapProductLoader {

    /**
     * Static, so every loader instance and every caller share this one list.
     */
    public static ObjectList iapProducts;

    public IapProductLoader(){
        iapProducts = new ObjectList();
    }

    public void loadIapProducts(){

        try {
            JSONObject obj = GameController.iapConfig.getJSONObject("iap");
            JSONArray iapArray = obj.getJSONArray("iap_product");


            for (int i = 0; i < iapArray.length(); i++) {
                JSONObject iapProduct = (JSONObject) iapArray.get(i);
                String productId = iapProduct.getString("iap_product_id");
                // The JSON stores scale as a string, so it is parsed to a float here.
                float scale = Float.parseFloat(iapProduct.getString("scale"));
                String anim = iapProduct.getString("bone_name");
                String aiAnim = iapProduct.getString("idleAnim");
                String aClickAnim = iapProduct.getString("clickAnim");
                String aPurchasedAnim = iapProduct.getString("purchasedAnim");
                String entryAnim = iapProduct.getString("entryAnim");
                boolean cons = Boolean.parseBoolean(iapProduct.getJSONObject("attributes").getString("consumable"));
                // Only the presence of the watchAd key matters; its value is never read.
                boolean isAd = (iapProduct.getJSONObject("attributes").has("watchAd")) ? true : false;
                PropertyMap map = new PropertyMap();
                for (int j = 0; j < iapProduct.getJSONObject("attributes").getJSONArray("output_ids").length(); j++) {
                    // Each output id is a key|value string split on the escaped pipe; for example,
                    // coins|500 puts coins mapped to 500 into the map.
                    String id[] = GeometryUtils.splitString(iapProduct.getJSONObject("attributes").getJSONArray("output_ids").get(j).toString(), "\\|");
                    map.put(id[0], id[1]);
                }

                IapProduct prod = new IapProduct(productId, scale, anim, aiAnim, aClickAnim, aPurchasedAnim, cons, map, isAd,entryAnim);
                iapProducts.add(prod);
            }

        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }
}
