/*
 * The test replacement of the app's backend (stubs/server): home page jobs: combos, check items, invitations, the blue-sky prize.
 */
package com.zalrovex.server;

public class HomeHandlers
{
    public static void register(BackendServer server)
    {
    }
}
