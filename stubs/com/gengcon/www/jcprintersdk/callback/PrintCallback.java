/*
 * Stand-in for the JingChen label printer SDK (not served by any registry): the reports of a
 * committed print job, with only the members this app implements.
 */
package com.gengcon.www.jcprintersdk.callback;

public interface PrintCallback {
    void onPrintProgress(int printedPages);

    void onPrintPageCompleted();

    void onPageNumberReceivingTimeout();

    void onAbnormalResponse(int code);

    void onRibbonUsed(double length);
}
