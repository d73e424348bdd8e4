/*
 * Reads cashier permission switches that are kept as a JSON string in a SharedPreferences file
 * named "Configure" plus the current session flag. setContext must run before getInstance, because
 * the constructor and getInstance both read the static appContext. getInstance creates the
 * singleton on first use and points it at the preferences file for the current flag. It also
 * parses the stored string into a static JSONObject, which the three is...Hidden checks read.
 * savePermission writes a new string and drops the parsed copy, so the checks return false until
 * getInstance parses the string again.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.obnovia.srv.cntim.preference.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

public class CashierPermission {
    public static CashierPermission instance;
    private SharedPreferences prefs;

    private static Context appContext;
    private static JSONObject permissionJson;

    public CashierPermission(int flag) {
        // Each session flag gets its own file, for example flag 2 reads "Configure2"; appContext
        // must already be set or this throws.
        this.prefs = appContext.getSharedPreferences("Configure" + flag, Context.MODE_PRIVATE);
    }

    public static void setContext(Context context) {
        appContext = context;
    }

    public static CashierPermission getInstance() {
        if (null == instance) {
            instance = new CashierPermission(UserSession.getInstance().getSessionFlag());
        } else {
            // The preferences file is re-pointed to the current session flag on every call. The
            // parsed JSON below is static, though, and is kept until savePermission clears it or
            // the preferences file changes.
            SharedPreferences current = appContext.getSharedPreferences("Configure" + UserSession.getInstance().getSessionFlag(), Context.MODE_PRIVATE);
            // Android returns the same SharedPreferences object for the same file name within a
            // process, so a reference comparison is enough to detect that the session flag
            // changed.
            if (current != instance.prefs) {
                instance.prefs = current;
                permissionJson = null;
            }
        }
        if (permissionJson == null) {
            // A missing key gives "{}", an empty object, so every switch lookup throws and each
            // check falls back to false.
            String permission = instance.prefs.getString("cashier_permission", "{}");
            try {
                permissionJson = new JSONObject(permission);
            } catch (JSONException e) {
                // On a parse failure permissionJson stays null, so the checks return false and the
                // next getInstance call tries to parse again.
                e.printStackTrace();
            }
        }
        return instance;
    }

    public boolean isCreditHidden() {
        if (permissionJson != null) {
            try {
                // Only the value "1", compared without case, counts as hidden; a missing key
                // throws JSONException, which ends in the false below.
                if (permissionJson.getString("credit_hide_switch").equalsIgnoreCase("1")) {
                    return true;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
    public boolean isMemberHidden() {
        if (permissionJson != null) {
            try {
                if (permissionJson.getString("member_hide_switch").equalsIgnoreCase("1")) {
                    return true;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    public void savePermission(String permission) {
        try {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("cashier_permission", permission);
            editor.commit();
            // Clearing the parsed copy makes the next getInstance read back the string that was
            // just committed.
            permissionJson = null;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public boolean isBalanceHidden() {
        if (permissionJson != null) {
            try {
                if (permissionJson.getString("balance_hide_switch").equalsIgnoreCase("1")) {
                    return true;
                } else {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


}
