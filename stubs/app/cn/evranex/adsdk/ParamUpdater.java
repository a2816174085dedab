package cn.evranex.adsdk;

import android.content.Context;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Stand-in for the evranex SDK's parameter updater: fetches all online parameters of
 * a set and keeps them in ParamStore.
 */
class ParamUpdater implements Runnable {
    private final Context context;
    private final String setId;
    private final String cid;

    ParamUpdater(Context context, String setId, String cid) {
        this.context = context;
        this.setId = setId;
        this.cid = cid;
    }

    @Override
    public void run() {
        String all = CaseeAdView.getOnlineParams(context, setId, null, cid, "getall");
        if (all.indexOf("{") == -1 || all.lastIndexOf("}") < all.indexOf("{")) {
            return;
        }
        try {
            JSONObject json = new JSONObject(all.substring(all.indexOf("{"), all.lastIndexOf("}") + 1));
            ParamStore store = ParamStore.get(context);
            for (Iterator keys = json.keys(); keys.hasNext();) {
                String key = (String) keys.next();
                store.put(setId, key, json.getString(key));
            }
        } catch (Exception e) {
        }
    }
}
