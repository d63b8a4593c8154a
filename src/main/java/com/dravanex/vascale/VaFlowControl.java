/*
 * Base controller for one wide-band scale connection: the constructor wires the given context,
 * profile executor and device into the inherited FlowControl fields and creates a fresh
 * VaScaleDecoder, while subclasses supply the setting and measuring operations. The user chosen
 * during a flow is held in mUser and dropped on release.
 */
package com.dravanex.vascale;

import android.content.Context;

import com.dravanex.blecenter.abstraction.FlowControl;
import com.dravanex.blecenter.constant.Gender;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.vascale.abstraction.flow.VaMeasureControl;
import com.dravanex.vascale.abstraction.flow.VaSettingControl;
import com.dravanex.vascale.constant.VaAlgorithm;
import com.dravanex.vascale.model.VaScaleDevice;
import com.dravanex.vascale.model.VaScaleUser;

/**
 * @Description: 宽频体脂秤设备控制流程|Controller
 */
abstract class VaFlowControl extends FlowControl<VaScaleProfileExecutorImpl, VaScaleDecoder, VaScaleDevice>
        implements VaSettingControl, VaMeasureControl {
    protected Operation mOperation;
    protected VaScaleUser mUser;

    protected VaFlowControl(Context context, VaScaleProfileExecutorImpl bleProfileExecutor, VaScaleDevice device) {
        mContext = context;
        mProfileExecutor = bleProfileExecutor;
        // Each controller builds its own decoder instance instead of receiving one, so two
        // connections do not hand bytes to the same decoder object.
        mDecoder = new VaScaleDecoder();
        mDevice = device;
    }

    @Override
    public void release() {
        super.release();
        // Cleared after the inherited release runs, so a released controller keeps no reference to
        // the last user.
        mUser = null;
    }

// START 测试调用
    protected void testMethod()
    {
    // START build指定参数用户，例—— 男、32岁、172、双频accuracy
    VaScaleUser vaScaleUser = VaScaleUser.buildVaScaleUser(Gender.MALE, 32, 172.0, VaAlgorithm.DOUBLE_FREQUENCY_V1,
                                                            1, 7777, false, false, false, 0);
    // END
    registerOrVisitUser(vaScaleUser);
    }
// END
}
