/*
 * The test replacement of the app's backend (stubs/server): my center: member info, services, year cards, red bags, WeChat binding.
 */
package com.zalrovex.server;

public class CenterHandlers
{
    public static void register(BackendServer server)
    {
    }
}
