/*
 * Stand-in for InMobi (an ad network SDK, not rebuilt): only the members the project calls; it
 * keeps what it is given and serves no ads over the network.
 */
package com.inmobi.unifiedId;

import java.util.ArrayList;
import java.util.List;

public class InMobiUnifiedIdService {
    public static final List<InMobiUserDataModel> pushed = new ArrayList<>();

    public static void push(InMobiUserDataModel model) {
        pushed.add(model);
    }
}
