/*
 * Stand-in for the JingChen label printer SDK (not served by any registry): the printer's
 * connection and status reports, with only the members this app implements.
 */
package com.gengcon.www.jcprintersdk.callback;

public interface Callback {
    void onConnectSuccess(String address, int connectionType);

    void onDisConnect();

    void onHeartDisConnect();

    void onElectricityChange(int level);

    void onCoverStatus(int status);

    void onPaperStatus(int status);

    void onPrinterIsFree(int status);
}
