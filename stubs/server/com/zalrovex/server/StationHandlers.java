/*
 * The test replacement of the app's backend (stubs/server): stations, cities and appointments.
 */
package com.zalrovex.server;

public class StationHandlers
{
    public static void register(BackendServer server)
    {
    }
}
