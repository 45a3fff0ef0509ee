// Stand-in for the QQ SDK (com.tencent.tauth.IUiListener), written from the app's calls.
package com.tencent.tauth;

/**
 * Callback of a QQ call. The app passes none (null), so nothing here is called back.
 */
public interface IUiListener {
}
