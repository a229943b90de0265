/*
 * Label fills a text template whose space-separated words starting with "$" are placeholders. The
 * constructor records each placeholder in priceValues with the value "not_set". updateText
 * resolves every placeholder through panel.getVariable and puts the results into the text. It then
 * gives that text to its TextBoxDynamicPanel, lays the box out at bone scale × label scale × a
 * shrink-to-fit factor, and finally word-wraps it.
 */
package com.taltavik.DynamicPanels;

import com.taltavik.DynamicPanels.ui.TextBoxDynamicPanel;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.multispine.ri_spine.BoneRI;
import com.taltavik.riextensions.PriceUtils;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValueTyped;

public class Label {
    public String text;
    public BoneRI bone;
    public float scale;
    public Panel panel;
    /**
     * Keys are the raw placeholder tokens exactly as they appear in text; values are the strings
     * last resolved for them.
     */
    public DictionaryKeyValueTyped priceValues;
    public TextBoxDynamicPanel textBox;
    /**
     * Set to true when updateText processes any "$strikeprice$" token; nothing in this class sets
     * it back to false.
     */
    public boolean strikePriceSet = false;

    public Label(GameFont font, Panel panel, String text, BoneRI bone, int width, int lineSpacing , float scale) {
        this.panel = panel;
        this.text = text;
        this.bone = bone;
        priceValues = new DictionaryKeyValueTyped<>();
        // A null font falls back to ExtensionGDX.defaultFont; the box gets padding 1/1, base scale
        // 1.0 and no tags.
        textBox = new TextBoxDynamicPanel(font == null ?ExtensionGDX.defaultFont:font, width, text, 1, 1, 1.0f, lineSpacing, null, null);
        // Splitting on single spaces means punctuation attached to a token becomes part of its
        // key, and a token that repeats yields a single key.
        String[] words = text.split(" ");
        for (int j = 0; j < words.length; j++) {
            if (words[j].startsWith("$")) {
                priceValues.put(words[j],"not_set") ;
            }
        }
        this.scale = scale;
    }

    public final String scalePrice(String key, float scale, String price, String priceSymbol) {
        if(scale != 1.0f){
            try {
                float priceValue = Float.parseFloat(price.split("@")[1]);
                if(priceValue != 0){
                    price = priceSymbol+(priceValue * scale);
                }
            } catch (Exception ignored){

            }

        }
        return price;
    }

    public void updateText() {
        Object[] priceRefs = priceValues.getAllKeys(); // price refs
        String localizedText = text;
        // Shared by every token, so the layout uses the factor from the last oversized price in
        // key order.
        float adjustedScale = 1f; 
        for (int j = 0; j < priceRefs.length; j++) {
            String priceRef = (String) priceRefs[j];
            // "$price$gem-Sell" leaves "gem-Sell". That whole remainder is passed as the variable
            // name, and "Sell" is passed as the locale; without a "-" the locale is "Buy".
            if (priceRef.startsWith("$price$")) {
                priceRef = priceRef.replace("$price$", "");
                String locale = "Buy";
                if(priceRef.contains("-")) {
                    String[] split = priceRef.split("-");
                    locale = split[1];
                }
                String value = panel.getVariable(priceRef, locale);
                // "@" separates the symbol from the amount and is dropped for display; a result
                // longer than 8 characters makes getScaleToFit compute a shrink so it fits in the
                // space of 8.
                if (value.contains("@")) {
                    String[] split = value.split("@");
                    value = value.replace("@",""); 
                    if(value.length()>8)
                    adjustedScale = PriceUtils.getScaleToFit(textBox.font, value, 8);
                }
                priceValues.put((String)priceRefs[j], value);
            } else if (priceRef.startsWith("$strikeprice$")) {
                strikePriceSet = true;
                priceRef = priceRef.replace("$strikeprice$", "");
                float scale = 1.0f;
                // The "*" factor is split off before the "-" locale, so
                // "$strikeprice$gem-Sell*0.5" gives name "gem-Sell", scale 0.5 and locale "Sell".
                if(priceRef.contains("*")) {
                    String[] split = priceRef.split("\\*");
                    priceRef = split[0];
                    scale = Float.parseFloat(split[1]);
                }
                String locale = "Buy";
                if(priceRef.contains("-")) {
                    String[] split = priceRef.split("-");
                    locale = split[1]; 
                }
                String value = panel.getVariable(priceRef, locale);
                if (value.contains("@")) {
                    String[] split = value.split("@");
                    // The text before "@" is passed as the symbol, so a scaled price keeps its
                    // original prefix.
                    value = scalePrice(priceRef, scale, value, split[0]).replace("@", ""); 
                    
                    if(value.length()>8)
                    adjustedScale = PriceUtils.getScaleToFit(textBox.font, value, 8);
                }
                priceValues.put((String)priceRefs[j], value);
            } else { // uses supplied values
                // Every "$" is stripped and the remainder read as "name|locale", e.g.
                // "$coins|Sell" asks for ("coins", "Sell"); without "|" the locale argument is
                // "not_set".
                priceRef = priceRef.replace("$", "");
                String[] parts = priceRef.split("\\|");
                String key = parts[0];
                priceValues.put((String)priceRefs[j],panel.getVariable(key, parts.length > 1 ? parts[1] : "not_set"));
            }
            // Replaces every occurrence of the raw token in the working copy, leaving the template
            // in text untouched for the next call.
            localizedText = localizedText.replace((String) priceRefs[j], (CharSequence) priceValues.get((String) priceRefs[j]));
        }
        textBox.setText(localizedText);
        textBox.updateLayout(bone.getScale() * scale*adjustedScale);
        // This constructor leaves widthScale at 0, so no measured width exceeds the box and
        // wrapText breaks lines only at newlines.
        textBox.wrapText();
    }

}
