// Stand-in for the CommonPullToRefresh library (com.chanven.lib.cptr), written for this app: the handler base
// the app extends; only onRefreshBegin is left to implement.
package com.chanven.lib.cptr;

public abstract class PtrDefaultHandler implements PtrHandler {
}
