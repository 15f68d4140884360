/*
 * The test replacement of the app's backend (stubs/server): orders, paying, check orders and check records.
 */
package com.zalrovex.server;

public class OrderHandlers
{
    public static void register(BackendServer server)
    {
    }
}
