/*
 * The test replacement of the app's backend (stubs/server): start: update check, home adverts and icons, header badges.
 */
package com.zalrovex.server;

public class StartHandlers
{
    public static void register(BackendServer server)
    {
    }
}
