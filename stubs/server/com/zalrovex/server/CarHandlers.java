/*
 * The test replacement of the app's backend (stubs/server): the member's cars and the car catalogue.
 */
package com.zalrovex.server;

public class CarHandlers
{
    public static void register(BackendServer server)
    {
    }
}
