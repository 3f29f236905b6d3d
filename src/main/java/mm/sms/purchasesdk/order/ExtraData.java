/*
 * Holder for keyed ResultEntry values and a list of names; both collections stay null until the
 * first valid add, so getMap() may return null.
 */
package mm.sms.purchasesdk.order;

import java.util.ArrayList;
import java.util.HashMap;

import mm.sms.purchasesdk.dialog.ResultEntry;

public class ExtraData
{
    private HashMap map;
    private ArrayList list;

    public HashMap getMap() {
        return map;
    }

    public void put(String key, ResultEntry value) {
        // Null values and blank keys are dropped silently; a repeated key replaces the earlier
        // value.
        if(null == key || null == value || 0 == key.trim().length()) {
            return;
        }
        if(null == map) {
            map = new HashMap();
        }
        map.put(key, value);
    }

    public void addName(String name) {
        // Unlike put keys, whitespace-only names are accepted, and duplicates are kept.
        if(null == name || 0 == name.length()) {
            return;
        }
        if(null == list) {
            list = new ArrayList();
        }
        list.add(name);
    }
}
