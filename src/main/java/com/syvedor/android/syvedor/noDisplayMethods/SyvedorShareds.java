/*
 * Reads and writes the app's saved account and screen settings as key-value pairs in the private
 * SharedPreferences file "PersonalAccount". Most settings have a setter and getter that open that
 * same file with the same key string, and the two share state only through that key. Every method
 * checks for a null Context: setters then do nothing, and getters return "", false, 0 or null by
 * type instead of the stored default. Writes go through apply(), which updates the in-memory
 * values at once and saves to disk in the background, so a read right after a write sees the new
 * value.
 */
package com.syvedor.android.syvedor.noDisplayMethods;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SyvedorShareds {
    /**
     * Log tag used only by the three region-mode setter and getter pairs.
     */
    private final static String TAG = "SyvedorShareds";

    /**
     * Returns null when no id was ever saved, because the default here is null, but returns "" for
     * a null Context, so callers have to treat both null and "" as having no id.
     */
    public static String getUserId(Context ctx) {
        if (ctx != null) {
            // The file name and MODE_PRIVATE are repeated in every method; changing the name in
            // only some methods would split the settings across two separate files.
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getString("userId", null);
        } else {
            return "";
        }
    }

    /**
     * A null id is skipped, so this method cannot clear a stored id; the earlier value stays. The
     * id is also written to the log at error level.
     */
    public static void setUserId(Context ctx, String userId) {
        if (ctx != null && userId != null) {
            Log.e("USER_ID Shareds", userId);
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("userId", userId);
            editor.apply();
        }
    }

    /**
     * Follows the same null rule as setUserId: a null token is ignored and any earlier token is
     * kept.
     */
    public static void setUserToken(Context ctx, String userToken) {
        if (ctx != null && userToken != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("userToken", userToken);
            editor.apply();
        }

    }

    /**
     * Gives null when no token is stored and "" when the Context is null.
     */
    public static String getUserToken(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getString("userToken", null);
        } else {
            return "";
        }
    }

    /**
     * Stores the string as given, with no check on its content. Null values are ignored, so the
     * key keeps its last value.
     */
    public static void setAllowAllServices(Context ctx, String setEnabled) {
        if (ctx != null && setEnabled != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("AllowAllServices", setEnabled);
            editor.apply();
        }
    }

    /**
     * An unset key reads as "allow"; only a saved value changes that.
     */
    public static String getAllowAllServices(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getString("AllowAllServices", "allow");
        } else {
            return "";
        }
    }

    /**
     * Same pattern as setAllowAllServices, but stored under the key AllowPDService.
     */
    public static void setAllowPDService(Context ctx, String setEnabled) {
        if (ctx != null && setEnabled != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("AllowPDService", setEnabled);
            editor.apply();
        }
    }

    /**
     * Defaults to "allow" when unset, like the other Allow getters.
     */
    public static String getAllowPDService(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getString("AllowPDService", "allow");
        } else {
            return "";
        }
    }

    /**
     * Stored under AllowEAService; null values are ignored.
     */
    public static void setAllowEAService(Context ctx, String setEnabled) {
        if (ctx != null && setEnabled != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("AllowEAService", setEnabled);
            editor.apply();
        }
    }

    /**
     * Gives "allow" when AllowEAService was never written.
     */
    public static String getAllowEAService(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getString("AllowEAService", "allow");
        } else {
            return "";
        }
    }

    /**
     * Stored under AllowNAService; null values are ignored.
     */
    public static void setAllowNAService(Context ctx, String setEnabled) {
        if (ctx != null && setEnabled != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("AllowNAService", setEnabled);
            editor.apply();
        }
    }

    /**
     * Gives "allow" when AllowNAService was never written.
     */
    public static String getAllowNAService(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getString("AllowNAService", "allow");
        } else {
            return "";
        }
    }

    /**
     * Stored under AllowCService; null values are ignored.
     */
    public static void setAllowCService(Context ctx, String setEnabled) {
        if (ctx != null && setEnabled != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("AllowCService", setEnabled);
            editor.apply();
        }
    }

    /**
     * Gives "allow" when AllowCService was never written.
     */
    public static String getAllowCService(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getString("AllowCService", "allow");
        } else {
            return "";
        }
    }

    // запись режима follow
    public static void setFollow(Context ctx, String followMode) {
        // A null mode is ignored, so the stored followMode can only be replaced, never removed,
        // through this method.
        if (ctx != null && followMode != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("followMode", followMode);
            editor.apply();
        }
    }

    /**
     * An unset mode reads as the string "1", so callers compare it as a string, not a number.
     */
    public static String getFollow(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getString("followMode", "1");
        } else {
            return "";
        }
    }

    // статус выбора полей по заданию в режиме региона
    public static void setRegionModeWork(Context ctx, boolean setEnabled) {
        // Stores the flag under regionModeWork and logs the new value.
        if (ctx != null) {
            Log.e(TAG, "set: " + setEnabled);
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("regionModeWork", setEnabled);
            editor.apply();
        }
    }

    /**
     * Returns the regionModeWork flag, which is false both when unset and when the Context is
     * null.
     */
    public static boolean getRegionModeWork(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            Log.e(TAG, "get: " + sharedPreferences.getBoolean("regionMode", false));
            return sharedPreferences.getBoolean("regionModeWork", false);
        } else {
            return false;
        }
    }

    // статус выбора полей по мастеру в режиме региона
    public static void setRegionModeExec(Context ctx, boolean setEnabled) {
        // Stores the flag under regionModeExec and logs the new value.
        if (ctx != null) {
            Log.e(TAG, "set: " + setEnabled);
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("regionModeExec", setEnabled);
            editor.apply();
        }
    }

    /**
     * Returns regionModeExec, which is false when unset or when the Context is null.
     */
    public static boolean getRegionModeExec(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            Log.e(TAG, "get: " + sharedPreferences.getBoolean("regionMode", false));
            return sharedPreferences.getBoolean("regionModeExec", false);
        } else {
            return false;
        }
    }

    // статус выбора полей по вакансии в режиме региона
    public static void setRegionModeVac(Context ctx, boolean setEnabled) {
        // Stores the flag under regionModeVac and logs the new value.
        if (ctx != null) {
            Log.e(TAG, "set: " + setEnabled);
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("regionModeVac", setEnabled);
            editor.apply();
        }
    }

    /**
     * Returns regionModeVac, which is false when unset or when the Context is null.
     */
    public static boolean getRegionModeVac(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            Log.e(TAG, "get: " + sharedPreferences.getBoolean("regionMode", false));
            return sharedPreferences.getBoolean("regionModeVac", false);
        } else {
            return false;
        }
    }

    /**
     * Unlike the Allow setters, a null value is not filtered out here; putString with null removes
     * the key, so getAddressMode then returns "".
     */
    public static void setAddressMode(Context ctx, String addressMode) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("addressMode", addressMode);
            editor.apply();
        }
    }

    /**
     * Returns "" both when unset and when the Context is null, so the two cases look the same to
     * callers.
     */
    public static String getAddressMode(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getString("addressMode", "");
        } else {
            return "";
        }
    }

    /**
     * A null argument removes tempUserId, since putString with null acts as remove.
     */
    public static void setTempUserId(Context ctx, String tempUserId) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("tempUserId", tempUserId);
            editor.apply();
        }
    }

    /**
     * Returns "" when tempUserId is unset or the Context is null.
     */
    public static String getTempUserId(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getString("tempUserId", "");
        } else {
            return "";
        }
    }


    /**
     * Null is not filtered; it removes appStatus, so the next read returns "".
     */
    public static void setAppStatus(Context ctx, String appStatus) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("appStatus", appStatus);
            editor.apply();
        }
    }

    /**
     * An empty string here means either no status saved or no Context.
     */
    public static String getAppStatus(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getString("appStatus", "");
        } else {
            return "";
        }
    }

    /**
     * Null removes privateMessage rather than being skipped.
     */
    public static void setPrivateMessage(Context ctx, String privateMessage) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("privateMessage", privateMessage);
            editor.apply();
        }
    }

    /**
     * Returns "" when privateMessage is unset or the Context is null.
     */
    public static String getPrivateMessage(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getString("privateMessage", "");
        } else {
            return "";
        }
    }

    /**
     * putFloat takes a primitive float, so a null Float argument throws NullPointerException when
     * the Context is not null.
     */
    public static void setAppRating(Context ctx, Float appRating) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putFloat("appRating", appRating);
            editor.apply();
        }
    }

    /**
     * The result is boxed: 0.0 when unset, but null for a null Context, so unboxing the result
     * into a float fails in that case.
     */
    public static Float getAppRating(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getFloat("appRating", 0);
        } else {
            return null;
        }
    }

    /**
     * Stores the alerts flag under appAlerts.
     */
    public static void setAlerts(Context ctx, boolean activate) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("appAlerts", activate);
            editor.apply();
        }
    }

    /**
     * Alerts read as off (false) until setAlerts stores true.
     */
    public static boolean getAlerts(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean("appAlerts", false);
        } else {
            return false;
        }
    }

    /**
     * Writes the same four workCountry and workRegion keys that setWorkAddress writes, but leaves
     * workCityId, workCityName and workCityArea alone, so city values from an earlier
     * setWorkAddress call stay stored beside the new region. Null arguments remove their keys.
     * Each value is logged; String.valueOf turns a null argument into the text "null".
     */
    public static void setRegionAddress
            (Context ctx, String countryName, String countryId, String regionName, String regionId) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            Log.e("workCountryName", String.valueOf(countryName));
            Log.e("workCountryId", String.valueOf(countryId));
            Log.e("workRegionName", String.valueOf(regionName));
            Log.e("workRegionId", String.valueOf(regionId));
            editor.putString("workCountryName", countryName);
            editor.putString("workCountryId", countryId);
            editor.putString("workRegionName", regionName);
            editor.putString("workRegionId", regionId);
            // All four puts go through one editor and one apply(), so they are saved together
            // rather than one key at a time.
            editor.apply();
        }
    }

    /**
     * Stores all seven work address keys in one apply(). The arguments are positional (country
     * name, country id, region name, region id, city name, city id, city area), so callers have to
     * pass them in that order. A null argument removes its key.
     */
    public static void setWorkAddress
            (Context ctx, String workCountryName, String workCountryId,
             String workRegionName, String workRegionId, String workCityName, String workCityId,
             String workCityArea) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("workCountryName", workCountryName);
            editor.putString("workCountryId", workCountryId);
            editor.putString("workRegionName", workRegionName);
            editor.putString("workRegionId", workRegionId);
            editor.putString("workCityId", workCityId);
            editor.putString("workCityName", workCityName);
            editor.putString("workCityArea", workCityArea);
            editor.apply();
        }
    }

    /**
     * Same layout as setWorkAddress, but under separate executors-prefixed keys, so the work
     * address and the executors address never overwrite each other.
     */
    public static void setExecutorsAddress
            (Context ctx, String executorsCountryName, String executorsCountryId,
             String executorsRegionName, String executorsRegionId, String executorsCityName,
             String executorsCityId, String executorsCityArea) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("executorsCountryName", executorsCountryName);
            editor.putString("executorsCountryId", executorsCountryId);
            editor.putString("executorsRegionName", executorsRegionName);
            editor.putString("executorsRegionId", executorsRegionId);
            editor.putString("executorsCityId", executorsCityId);
            editor.putString("executorsCityName", executorsCityName);
            editor.putString("executorsCityArea", executorsCityArea);
            editor.apply();
        }
    }

    /**
     * Stores the flag under workFilterActive.
     */
    public static void setWorkCategoryFilter(Context ctx, boolean filterStatus) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("workFilterActive", filterStatus);
            editor.apply();
        }
    }

    /**
     * The work filter reads as inactive (false) until set.
     */
    public static boolean getWorkCategoryFilter(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean("workFilterActive", false);
        } else {
            return false;
        }
    }

    /**
     * Stores the flag under executorsFilterActive, separate from the work filter flag.
     */
    public static void setExecutorsCategoryFilter(Context ctx, boolean filterStatus) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("executorsFilterActive", filterStatus);
            editor.apply();
        }
    }

    /**
     * Gives false when the flag is unset or the Context is null.
     */
    public static boolean getExecutorsCategoryFilter(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean("executorsFilterActive", false);
        } else {
            return false;
        }
    }

    /**
     * Stores the flag under recycleClickable.
     */
    public static void setRecycleClickable(Context ctx, boolean clickable) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("recycleClickable", clickable);
            editor.apply();
        }
    }

    /**
     * Returns false when the flag was never written, so the default is not clickable.
     */
    public static boolean getRecycleClickable(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean("recycleClickable", false);
        } else {
            return false;
        }
    }

    /**
     * The flag is stored under the key workSearch.
     */
    public static void setTasksSearch(Context ctx, boolean askToEnable) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("workSearch", askToEnable);
            editor.apply();
        }
    }

    /**
     * Reads workSearch, which is false when unset or when the Context is null.
     */
    public static boolean getTasksSearch(Context context) {
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean("workSearch", false);
        } else {
            return false;
        }
    }

    /**
     * The argument is stored under "howEnter". A null value removes the key,
     * and getHowEnter then returns "".
     */
    public static void setHowEnter(Context ctx, String howEnter) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("howEnter", howEnter);
            editor.apply();
        }
    }

    public static String getHowEnter(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getString("howEnter", "");
        } else {
            return "";
        }
    }

    /**
     * Stores an int under workSearchType.
     */
    public static void setWorkSearchType(Context ctx, int workSearchType) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("workSearchType", workSearchType);
            editor.apply();
        }
    }

    /**
     * Returns 0 when workSearchType is unset and also when the Context is null.
     */
    public static int getWorkSearchType(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getInt("workSearchType", 0);
        } else {
            return 0;
        }
    }


    /**
     * Stores the flag under firstEnterNoReg.
     */
    public static void setFirstEnterNoReg(Context ctx, boolean askToEnable) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("firstEnterNoReg", askToEnable);
            editor.apply();
        }
    }

    /**
     * An unset key reads as true, so the first read before any write gives true; a null Context
     * gives false instead.
     */
    public static boolean getFirstEnterNoReg(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean("firstEnterNoReg", true);
        } else {
            return false;
        }
    }

    /**
     * Stores the flag under firstEnterReg, separate from firstEnterNoReg.
     */
    public static void setFirstEnterReg(Context ctx, boolean askToEnable) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("firstEnterReg", askToEnable);
            editor.apply();
        }
    }

    /**
     * Like getFirstEnterNoReg: true when unset, false for a null Context.
     */
    public static boolean getFirstEnterReg(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean("firstEnterReg", true);
        } else {
            return false;
        }
    }

    /**
     * Reads the int payStatus, which is 0 when unset or when the Context is null.
     */
    public static int getPayStatus(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getInt("payStatus", 0);
        } else {
            return 0;
        }
    }

    /**
     * Whatever the parameter name, the value is stored as an int under payStatus; the String key
     * payDeduction is separate and is untouched here.
     */
    public static void setPayStatus(Context ctx, int payDeduction) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("payStatus", payDeduction);
            editor.apply();
        }
    }

    /**
     * Returns null when payDeduction was never saved, and "" for a null Context.
     */
    public static String getPayDeduction(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getString("payDeduction", null);
        } else {
            return "";
        }
    }

    /**
     * A null deduction is ignored, so the key can only be replaced through this method.
     */
    public static void setPayDeduction(Context ctx, String payDeduction) {
        if (ctx != null && payDeduction != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("payDeduction", payDeduction);
            editor.apply();
        }
    }

    /**
     * Reads the confirmEmail flag, which is false when unset.
     */
    public static boolean isSendEmailCode(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean("confirmEmail", false);
        } else {
            return false;
        }
    }

    /**
     * Stores the flag under confirmEmail.
     */
    public static void setSendEmailCode(Context ctx, boolean isSend) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("confirmEmail", isSend);
            editor.apply();
        }
    }

    /**
     * Reads the removeCode flag, which is false when unset.
     */
    public static boolean isSendRemoveCode(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean("removeCode", false);
        } else {
            return false;
        }
    }

    /**
     * Stores the flag under removeCode.
     */
    public static void setSendRemoveCode(Context ctx, boolean isSend) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("removeCode", isSend);
            editor.apply();
        }
    }

    /**
     * Reads closeCabinet, which is false when unset or when the Context is null.
     */
    public static boolean isCloseCabinet(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean("closeCabinet", false);
        } else {
            return false;
        }
    }

    /**
     * Stores the flag under closeCabinet.
     */
    public static void setCloseCabinet(Context ctx, boolean closeCabinet) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("closeCabinet", closeCabinet);
            editor.apply();
        }
    }

    /**
     * Reads the ea flag, which is false when unset or when the Context is null.
     */
    public static boolean isEA(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean("ea", false);
        } else {
            return false;
        }
    }

    /**
     * Stores the flag under ea.
     */
    public static void setEA(Context ctx, boolean ea) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("ea", ea);
            editor.apply();
        }
    }

    /**
     * An unset value reads as "0", but a null Context gives "". A caller that parses this with
     * Integer.parseInt must handle "" separately, since parsing "" throws NumberFormatException.
     */
    public static String getCountContacts(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getString("CountContacts", "0");
        } else {
            return "";
        }
    }

    /**
     * A null count is ignored and the previous value stays.
     */
    public static void setCountContacts(Context ctx, String CountContacts) {
        if (ctx != null && CountContacts != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("CountContacts", CountContacts);
            editor.apply();
        }
    }

    /**
     * Returns "0" when LL is unset and "" for a null Context, the same split as getCountContacts.
     */
    public static String getLL(Context ctx) {
        if (ctx != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            return sharedPreferences.getString("LL", "0");
        } else {
            return "";
        }
    }

    /**
     * A null value is ignored, so LL keeps its last stored string.
     */
    public static void setLL(Context ctx, String LL) {
        if (ctx != null && LL != null) {
            SharedPreferences sharedPreferences = ctx.getSharedPreferences("PersonalAccount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LL", LL);
            editor.apply();
        }
    }

}
