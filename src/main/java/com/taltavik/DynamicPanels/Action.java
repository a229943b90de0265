package com.taltavik.DynamicPanels;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One scripted action of a panel, read from the pack json:
 * {"conditions": ["spot=menu|shop", "coins>100", ""], "actions": [["start:", "anim:open"], ...]}.
 * conditions[i] guards the row actionStrings[i]; the first row whose condition holds runs and
 * execute answers true, so the lists that run actions stop there. An action string is
 * "type:argument". A string ending in "@onAnimComplete" runs when the animation set by the last
 * "anim" before it in the row completes; one ending in "@onWatchAdComplete" runs when the rewarded
 * ad of the row pays out.
 */
public class Action {
    public static final String INIT = "init";
    public static final String CLEANUP = "cleanup";
    public static final String TRIGGER = "trigger";
    public static final String ON_ENTER = "onEnter";
    public static final String ON_IDLE = "onIdle";
    public static final String ON_CLICK = "onClick";
    public static final String ON_PURCHASE = "onPurchase";
    public static final String ON_EXPIRE = "onExpire";
    public static final String ON_ANIM_COMPLETE = "onAnimComplete";
    public static final String ON_AD_REWARD = "onWatchAdComplete";

    public String[] conditions;
    public String[][] actionStrings;
    /** The action whose row holds this one, for actions run on an animation end or an ad reward. */
    public Action parentAction;
    /** Animation id -> actions to run when that animation completes (kept on the root action). */
    public DictionaryKeyValue animCompleteActions;

    public Action(Panel panel, JSONObject json) throws JSONException {
        animCompleteActions = new DictionaryKeyValue<>();
        JSONArray rows = json.has("actions") ? json.getJSONArray("actions") : new JSONArray();
        actionStrings = new String[rows.length()][];
        for (int i = 0; i < rows.length(); i++) {
            Object row = rows.get(i);
            if (row instanceof JSONArray) {
                JSONArray arr = (JSONArray) row;
                actionStrings[i] = new String[arr.length()];
                for (int j = 0; j < arr.length(); j++) actionStrings[i][j] = arr.getString(j);
            } else {
                actionStrings[i] = new String[]{row.toString()};
            }
        }
        conditions = new String[actionStrings.length];
        Object conds = json.opt("conditions");
        for (int i = 0; i < conditions.length; i++) {
            if (conds instanceof JSONArray) conditions[i] = ((JSONArray) conds).optString(i, "");
            else conditions[i] = conds != null ? conds.toString() : "";
        }
        for (int i = 0; i < actionStrings.length; i++) {
            String lastAnim = null;
            for (int j = 0; j < actionStrings[i].length; j++) {
                String actionString = actionStrings[i][j];
                if (actionString.startsWith("anim") && !actionString.contains("@onAnimComplete")) lastAnim = getArgument(actionString);
                else if (actionString.contains("@onAnimComplete") && lastAnim != null) {
                    String anim = lastAnim.contains("@") ? lastAnim.split("@")[1] : lastAnim;
                    Integer animId = PlatformService.stringToId(anim);
                    ArrayList list = (ArrayList) animCompleteActions.get(animId);
                    if (list == null) {
                        list = new ArrayList();
                        animCompleteActions.put(animId, list);
                    }
                    list.add(new Action(this, actionString.replace("@onAnimComplete", "")));
                }
            }
        }
    }

    /** A single action string run for its parent, always (no condition). */
    public Action(Action parent, String actionString) {
        parentAction = parent;
        conditions = new String[]{""};
        actionStrings = new String[][]{{actionString}};
        animCompleteActions = new DictionaryKeyValue<>();
    }

    public static String getType(String actionString) {
        return actionString.split(":")[0];
    }

    public static String getArgument(String actionString) {
        int index = actionString.indexOf(':');
        return index < 0 ? "" : actionString.substring(index + 1);
    }

    /**
     * Runs the first row whose condition holds for the panel. key is the event that runs it
     * (ON_ENTER, ON_CLICK...), used by the animation actions.
     */
    public boolean execute(Panel panel, String key) {
        for (int i = 0; i < actionStrings.length; i++) {
            if (!Conditions.check(panel, conditions[i])) continue;
            for (int j = 0; j < actionStrings[i].length; j++) {
                String actionString = actionStrings[i][j];
                if (actionString.contains("@onAnimComplete")) continue;
                if (actionString.contains("@onWatchAdComplete")) {
                    panel.queuedActions.add(new Action(this, actionString.replace("@onWatchAdComplete", "")));
                    continue;
                }
                run(panel, actionString, key);
            }
            return true;
        }
        return false;
    }

    public final void run(Panel panel, String actionString, String key) {
        String type = getType(actionString);
        String argument = getArgument(actionString);
        switch (type) {
            case "start": panel.start(argument); break;
            case "close": panel.close(argument); break;
            case "hide": panel.setHidden(true); break;
            case "show": panel.setHidden(false); break;
            case "anim": {
                Action root = parentAction != null ? parentAction : this;
                Panel target = argument.contains("@") ? (Panel) PanelManager.panelsById.get(argument.split("@")[0]) : panel;
                if (target != null) target.animActions.put(root, root.animCompleteActions);
                panel.restorePurchaseAnim(this, argument, key);
                break;
            }
            case "animLoop": panel.setAnimationLoop(argument); break;
            case "purchase": panel.startPurchase(argument); break;
            case "buy": panel.requestPurchase(argument); break;
            case "fetchProduct": panel.fetchProduct(argument); break;
            case "watchAd": panel.showRewardedAd(); break;
            case "shop": panel.handleShopPurchase(argument); break;
            case "refresh": panel.refreshPanels(argument); break;
            case "closePanels": panel.closePanels(argument); break;
            case "setValues": panel.setDynamicValues(argument); break;
            case "shift": panel.setShiftSpeed(argument); break;
            case "store": panel.storeValue(argument); break;
            case "modify": panel.applyModification(argument); break;
            case "sound": panel.playSound(argument); break;
            case "label": panel.createLabel(argument); break;
            case "notice": panel.showNotice(argument); break;
            default: panel.logMessage("unknown action " + actionString); break;
        }
    }

    /** Forgets the animation-end actions this action left on the panel. */
    public void dispose(Panel panel) {
        if (panel.animActions != null) panel.animActions.remove(this);
        animCompleteActions.clear();
        if (panel.queuedActions != null) {
            for (int i = panel.queuedActions.size() - 1; i >= 0; i--) {
                if (panel.queuedActions.get(i).parentAction == this) panel.queuedActions.remove(i);
            }
        }
    }
}
