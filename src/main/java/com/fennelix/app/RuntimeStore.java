/*
 * Keeps a process-wide key-to-object map behind a singleton. init() replaces the instance with an
 * empty one, and getInstance() returns null before init runs.
 */
package com.fennelix.app;

import java.util.HashMap;

public class RuntimeStore
{
    private static RuntimeStore instance;
    private final HashMap<String, Object> runtimeMap = new HashMap<>();

    private RuntimeStore()
    {
    }

    public static void init()
    {
        RuntimeStore.instance = new RuntimeStore();
    }

    public static RuntimeStore getInstance()
    {
        return RuntimeStore.instance;
    }

    private Object getValueFor(String key)
    {
        return runtimeMap.get(key);
    }

    private void putKeyValues(String key, Object value)
    {
        runtimeMap.put(key, value);
    }
}
