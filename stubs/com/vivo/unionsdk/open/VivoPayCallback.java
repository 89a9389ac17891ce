// Stand-in for the vivo union SDK (com.vivo.unionsdk.open, not served by a registry): the pay callback type. The app's
// implementation (VivoPayCallbackImpl) declares no method, so this has none.
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
}
