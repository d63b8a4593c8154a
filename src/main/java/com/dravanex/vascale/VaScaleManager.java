/*
 * Single hub between the BLE layer and the app for wide-band scales. Scan results become
 * VaScaleDevice objects that are reported to the scan listener, connect keeps one
 * VaScaleProfileExecutorImpl per MAC in mDeviceMap, and each command method validates the device,
 * finds its executor and delegates to it. Status, event and data callbacks from executors are
 * re-posted to the main thread and given to whichever app listener is set. init creates the
 * singleton and also registers it with BleOperator as a scan listener; getInstance alone does not
 * register it.
 */
package com.dravanex.vascale;

import android.annotation.SuppressLint;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dravanex.blecenter.abstraction.DeviceManager;
import com.dravanex.blecenter.constant.WeightUnitEnum;
import com.dravanex.blecenter.feature.TaskResponseCode;
import com.dravanex.blecenter.model.EightResistanceData;
import com.dravanex.blecenter.model.Operation;
import com.dravanex.blecenter.opera.BleOperator;
import com.dravanex.blecenter.opera.BleProfileExecutor;
import com.dravanex.blecenter.utils.QNLogger;
import com.dravanex.vascale.abstraction.listener.VaScaleDataListener;
import com.dravanex.vascale.abstraction.listener.VaScaleEventListener;
import com.dravanex.vascale.abstraction.listener.VaScaleScanListener;
import com.dravanex.vascale.abstraction.listener.VaScaleStatusListener;
import com.dravanex.vascale.abstraction.manage.VaOutsideManage;
import com.dravanex.vascale.constant.VaScaleConstant;
import com.dravanex.vascale.model.VaScaleData;
import com.dravanex.vascale.model.VaScaleDevice;
import com.dravanex.vascale.model.VaScaleUser;

import java.util.List;

/**
 * @Description: 宽频脂秤相关客户端业务处理中心
 */
public class VaScaleManager extends DeviceManager<VaScaleProfileExecutorImpl, VaScaleDevice>
        implements VaScaleStatusListener, VaScaleEventListener, VaScaleDataListener, VaOutsideManage {
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile VaScaleManager instance = null;

    /**
     * All four listeners are optional; while one is null its callbacks are dropped, and replacing
     * one only affects callbacks raised afterwards.
     */
    private VaScaleScanListener vaScaleScanListener;
    private VaScaleStatusListener vaScaleStatusListener;
    private VaScaleEventListener vaScaleEventListener;
    private VaScaleDataListener vaScaleDataListener;

    /**
     * 构造：宽频秤业务管理构造 Manager
     */
    private VaScaleManager(Context context) {
        mContext = context;
        // Every callback is posted through this main-looper handler, so app listeners run on the
        // main thread whichever thread the executor reports from.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 初始化
     */
    public static void init(Context context) {
        // getInstance returns null when no context can be obtained, and then nothing is
        // registered.
        VaScaleManager vaScaleManager = getInstance(context);
        if (null != vaScaleManager) {
            BleOperator.addScanListener(vaScaleManager);
        }
    }

    /**
     * 获取 VaScaleManager 单例
     */
    public static VaScaleManager getInstance(Context context) {
        // Only the context returned by BleOperator.getApplicationCtx is stored; if it is null no
        // instance is created and null is returned.
        Context ctx = BleOperator.getApplicationCtx(context);
        if (null != ctx) {
            if (null == instance) { // check 1
                // The lock is the BleProfileExecutor class object, shared with any other code that
                // synchronizes on it; the second null check inside it stops two racing callers
                // from each creating an instance.
                synchronized (BleProfileExecutor.class) {
                    if (null == instance) { // check 2
                        // The context from the first successful call is kept for good; later calls
                        // with other contexts get this same instance.
                        instance = new VaScaleManager(ctx);
                    }
                }
            }
            return instance;
        }
        return null;
    }

    public void onDeviceAppear(int callbackType, ScanResult result) {
        // Scan results for which buildDevice yields null are ignored without logging.
        VaScaleDevice device = VaScaleDevice.buildDevice(result);
        if (null != device) {
            QNLogger.logD(VaScaleConstant.VA_TAG, "发现va秤: " + device);
            // The listener is read once into a local so the posted task uses the same listener
            // that passed the null check, even if the field is changed before the task runs.
            VaScaleScanListener listener = vaScaleScanListener;
            if (null != listener) {
                mHandler.post(() -> listener.onDeviceAppear(device));
            }
        }
    }

    /**
     * Only logs; nothing is forwarded to the scan listener.
     */
    public void onStartScan() {
        QNLogger.logD(VaScaleConstant.VA_TAG, "onStartScan: ");
    }

    public void onStopScan() {
        QNLogger.logD(VaScaleConstant.VA_TAG, "onStopScan: ");
    }

    // ------------------------------------------------------连接相关------------------------------------------------------ //

    @Override
    public void connect(VaScaleDevice targetDevice, Operation operation) {
        // Requires an operation carrying a weight unit; a device whose MAC is empty is skipped
        // without any log message.
        if (null != operation && null != operation.getWeightUnit()) {
            if (!TextUtils.isEmpty(targetDevice.getMac())) {
                // 移除旧
                VaScaleProfileExecutorImpl executorImpl = mDeviceMap.get(targetDevice.getMac());
                // An executor already mapped to this MAC is told to disconnect and then replaced,
                // so each MAC has at most one executor in the map.
                if (null != executorImpl) {
                    executorImpl.disconnect(); // 断开重连
                    QNLogger.logE(VaScaleConstant.VA_TAG, "重复连接，先执行断开操作");
                }
                // 创建
                executorImpl = new VaScaleProfileExecutorImpl(mContext, targetDevice, operation);
                // Put in the map before connect is called, so any lookup by this MAC from then on
                // finds the new executor rather than the old one.
                mDeviceMap.put(targetDevice.getMac(), executorImpl);
                executorImpl.connect();
            }
        } else {
            QNLogger.logE(VaScaleConstant.VA_TAG, "操作符无效");
        }
    }

    public void disconnect(String mac) {
        // An empty MAC or one with no executor is ignored; the map entry stays, since only
        // removeDevice takes entries out.
        if (!TextUtils.isEmpty(mac)) {
            VaScaleProfileExecutorImpl executorImpl = mDeviceMap.get(mac);
            if (null != executorImpl) {
                executorImpl.disconnect();
            }
        }
    }

    /**
     * Synchronized on the manager, and the entry is removed only if it still holds the very
     * executor asking. Example: after a second connect to one MAC replaced executor A with B,
     * removeDevice(mac, A) finds B, equals fails, and B stays mapped.
     */
    protected synchronized void removeDevice(String mac, VaScaleProfileExecutorImpl applyRemoveImpl) {
        if (!TextUtils.isEmpty(mac)) {
            VaScaleProfileExecutorImpl executorImpl = mDeviceMap.get(mac);
            if (null != executorImpl && executorImpl.equals(applyRemoveImpl)) {
                mDeviceMap.remove(mac);
                QNLogger.logD(VaScaleConstant.VA_TAG, "Now Va DeviceMap Size: " + mDeviceMap.size());
            }
        }
    }

    @Override
    public void onConnected(VaScaleDevice vaScaleDevice) {
        // Each status, event and data callback below follows one pattern: read the listener once,
        // drop the event if the listener or device is null, otherwise post the call to the main
        // thread.
        VaScaleStatusListener listener = vaScaleStatusListener;
        if (null != listener && null != vaScaleDevice) {
            mHandler.post(() -> listener.onConnected(vaScaleDevice));
        }
    }

    @Override
    public void onDisconnected(VaScaleDevice vaScaleDevice) {
        VaScaleStatusListener listener = vaScaleStatusListener;
        if (null != listener && null != vaScaleDevice) {
            mHandler.post(() -> listener.onDisconnected(vaScaleDevice));
        }
    }

    @Override
    public void onConnectFail(VaScaleDevice vaScaleDevice) {
        VaScaleStatusListener listener = vaScaleStatusListener;
        if (null != listener && null != vaScaleDevice) {
            mHandler.post(() -> listener.onConnectFail(vaScaleDevice));
        }
    }

    @Override
    public void onDeviceAllowInteract(TaskResponseCode code, VaScaleDevice vaScaleDevice) {
        VaScaleStatusListener listener = vaScaleStatusListener;
        if (null != listener && null != vaScaleDevice) {
            // The response code is passed on as is, null included; only the listener and device
            // are checked.
            mHandler.post(() -> listener.onDeviceAllowInteract(code, vaScaleDevice));
        }
    }

    // -----------------------------------------------------回调相关------------------------------------------------------ //

    @Override
    public void onDeleteUserSuccess(VaScaleDevice vaScaleDevice) {
        VaScaleEventListener listener = vaScaleEventListener;
        if (null != listener && null != vaScaleDevice) {
            mHandler.post(() -> listener.onDeleteUserSuccess(vaScaleDevice));
        }
    }

    @Override
    public void onDeleteUserFail(VaScaleDevice vaScaleDevice) {
        VaScaleEventListener listener = vaScaleEventListener;
        if (null != listener && null != vaScaleDevice) {
            mHandler.post(() -> listener.onDeleteUserFail(vaScaleDevice));
        }
    }

    @Override
    public void onRegisterUserSuccess(VaScaleDevice vaScaleDevice, VaScaleUser vaScaleUser) {
        VaScaleEventListener listener = vaScaleEventListener;
        if (null != listener && null != vaScaleDevice) {
            // The user may be null and is still passed on, since only the device is checked.
            mHandler.post(() -> listener.onRegisterUserSuccess(vaScaleDevice, vaScaleUser));
        }
    }

    @Override
    public void onRegisterUserFail(VaScaleDevice vaScaleDevice, VaScaleUser vaScaleUser) {
        VaScaleEventListener listener = vaScaleEventListener;
        if (null != listener && null != vaScaleDevice) {
            mHandler.post(() -> listener.onRegisterUserFail(vaScaleDevice, vaScaleUser));
        }
    }

    @Override
    public void onVisitUserSuccess(VaScaleDevice vaScaleDevice, VaScaleUser vaScaleUser) {
        VaScaleEventListener listener = vaScaleEventListener;
        if (null != listener && null != vaScaleDevice) {
            mHandler.post(() -> listener.onVisitUserSuccess(vaScaleDevice, vaScaleUser));
        }
    }

    @Override
    public void onVisitUserFail(VaScaleDevice vaScaleDevice, VaScaleUser vaScaleUser) {
        VaScaleEventListener listener = vaScaleEventListener;
        if (null != listener && null != vaScaleDevice) {
            mHandler.post(() -> listener.onVisitUserFail(vaScaleDevice, vaScaleUser));
        }
    }

    @Override
    public void updateUserInfoWithoutVisitSuccess(VaScaleDevice vaScaleDevice, VaScaleUser vaScaleUser) {
        VaScaleEventListener listener = vaScaleEventListener;
        if (null != listener && null != vaScaleDevice) {
            mHandler.post(() -> listener.updateUserInfoWithoutVisitSuccess(vaScaleDevice, vaScaleUser));
        }
    }

    @Override
    public void updateUserInfoWithoutVisitFail(VaScaleDevice vaScaleDevice, VaScaleUser vaScaleUser) {
        VaScaleEventListener listener = vaScaleEventListener;
        if (null != listener && null != vaScaleDevice) {
            mHandler.post(() -> listener.updateUserInfoWithoutVisitFail(vaScaleDevice, vaScaleUser));
        }
    }

    @Override
    public void identifyWeightSuccess(VaScaleDevice vaScaleDevice) {
        VaScaleEventListener listener = vaScaleEventListener;
        if (null != listener && null != vaScaleDevice) {
            mHandler.post(() -> listener.identifyWeightSuccess(vaScaleDevice));
        }
    }

    @Override
    public void identifyWeightFail(VaScaleDevice vaScaleDevice) {
        VaScaleEventListener listener = vaScaleEventListener;
        if (null != listener && null != vaScaleDevice) {
            mHandler.post(() -> listener.identifyWeightFail(vaScaleDevice));
        }
    }

    @Override
    public void overwriteEightResistanceSuccess(VaScaleDevice vaScaleDevice) {
        VaScaleEventListener listener = vaScaleEventListener;
        if (null != listener && null != vaScaleDevice) {
            mHandler.post(() -> listener.overwriteEightResistanceSuccess(vaScaleDevice));
        }
    }

    @Override
    public void overwriteEightResistanceFail(VaScaleDevice vaScaleDevice) {
        VaScaleEventListener listener = vaScaleEventListener;
        if (null != listener && null != vaScaleDevice) {
            mHandler.post(() -> listener.overwriteEightResistanceFail(vaScaleDevice));
        }
    }

    @Override
    public void onSetUnitResult(TaskResponseCode code, VaScaleDevice vaScaleDevice) {
        VaScaleEventListener listener = vaScaleEventListener;
        if (null != listener && null != vaScaleDevice) {
            // Forwards the code from the unit change without interpreting it.
            mHandler.post(() -> listener.onSetUnitResult(code, vaScaleDevice));
        }
    }

    // -----------------------------------------------------数据回调------------------------------------------------------ //

    @Override
    public void onGetRealTimeData(VaScaleData vaScaleData, VaScaleDevice vaScaleDevice) {
        VaScaleDataListener listener = vaScaleDataListener;
        if (null != listener && null != vaScaleDevice) {
            // vaScaleData is not checked, so a null reading still reaches the listener.
            mHandler.post(() -> listener.onGetRealTimeData(vaScaleData, vaScaleDevice));
        }
    }

    @Override
    public void onGetMeasuringFatData(VaScaleData vaScaleData, VaScaleDevice vaScaleDevice) {
        VaScaleDataListener listener = vaScaleDataListener;
        if (null != listener && null != vaScaleDevice) {
            mHandler.post(() -> listener.onGetMeasuringFatData(vaScaleData, vaScaleDevice));
        }
    }

    @Override
    public void onGetMeasureEndData(VaScaleData vaScaleData, VaScaleDevice vaScaleDevice) {
        VaScaleDataListener listener = vaScaleDataListener;
        if (null != listener && null != vaScaleDevice) {
            mHandler.post(() -> listener.onGetMeasureEndData(vaScaleData, vaScaleDevice));
        }
    }

    @Override
    public void onGetStorageData(List<VaScaleData> storageList, VaScaleDevice vaScaleDevice) {
        VaScaleDataListener listener = vaScaleDataListener;
        // A null or empty storage list is dropped, so the listener only sees batches with at least
        // one record.
        if (null != listener && null != storageList
                && !storageList.isEmpty() && null != vaScaleDevice) {
            mHandler.post(() -> listener.onGetStorageData(storageList, vaScaleDevice));
        }
    }

    // -----------------------------------------------外部设置监听器----------------------------------------------------- //

    public void setVaScaleScanListener(VaScaleScanListener vaScaleScanListener) {
        // Passing null stops scan reports; tasks already posted still run with the listener they
        // captured.
        this.vaScaleScanListener = vaScaleScanListener;
    }

    public void setVaScaleStatusListener(VaScaleStatusListener vaScaleStatusListener) {
        this.vaScaleStatusListener = vaScaleStatusListener;
    }

    public void setVaScaleEventListener(VaScaleEventListener vaScaleEventListener) {
        this.vaScaleEventListener = vaScaleEventListener;
    }

    public void setVaScaleDataListener(VaScaleDataListener vaScaleDataListener) {
        this.vaScaleDataListener = vaScaleDataListener;
    }

    // ----------------------------------------------各种方法调用------------------------------------------------------ //

    /**
     * 注册当前接收的 VaScaleUser 到秤或在秤上访问当前 VaScaleUser
     * @param vaScaleUser 当前接收的 vaScaleUser
     * @param vaScaleDevice 操作的宽频体脂秤设备
     * @return true 调用成功, false 调用失败
     */
    public boolean registerOrVisitUser(VaScaleUser vaScaleUser, VaScaleDevice vaScaleDevice) {
        // Fails unless the device is non-null, valid and has a connected executor, as checked in
        // commonInvokeCheck.
        boolean commonCheckResult = commonInvokeCheck(vaScaleDevice, "registerOrVisitUser");
        if (!commonCheckResult) {
            return false;
        }
        if (null == vaScaleUser) {
            QNLogger.logE(VaScaleConstant.VA_TAG, "传入非法的vaScaleUser");
            return false;
        }

        // commonInvokeCheck has just confirmed an executor exists for this MAC, so no null check
        // is repeated here.
        VaScaleProfileExecutorImpl vaScaleProfileExecutor = mDeviceMap.get(vaScaleDevice.getMac());
        vaScaleProfileExecutor.registerOrVisitUser(vaScaleUser);
        // True only means the request was handed to the executor; the executor's outcome is not
        // returned here.
        return true;
    }

    /**
     * 删除当前秤上索引列表对应的用户
     * @param indexes 欲删除的索引列表
     * @param vaScaleDevice 操作的宽频体脂秤设备
     * @return true 调用成功, false 调用失败
     */
    public boolean deleteUserList(List<Integer> indexes, VaScaleDevice vaScaleDevice) {
        boolean commonCheckResult = commonInvokeCheck(vaScaleDevice, "deleteUserList");
        if (!commonCheckResult) {
            return false;
        }
        // An empty index list is rejected just like null, so the executor always gets at least one
        // index.
        if (null == indexes || indexes.size() == 0) {
            QNLogger.logE(VaScaleConstant.VA_TAG, "传入非法的indexes");
            return false;
        }

        VaScaleProfileExecutorImpl vaScaleProfileExecutor = mDeviceMap.get(vaScaleDevice.getMac());
        vaScaleProfileExecutor.deleteUserList(indexes);
        return true;
    }

    /**
     * 设置秤上的单位
     * @param targetWeightUnit 设置的目标单位
     * @param vaScaleDevice 操作的宽频体脂秤设备
     * @return true 调用成功, false 调用失败
     */
    public boolean setScaleUnit(WeightUnitEnum targetWeightUnit, VaScaleDevice vaScaleDevice) {
        boolean commonCheckResult = commonInvokeCheck(vaScaleDevice, "setScaleUnit");
        if (!commonCheckResult) {
            return false;
        }
        if (null == targetWeightUnit) {
            QNLogger.logE(VaScaleConstant.VA_TAG, "传入非法的targetWeightUnit");
            return false;
        }

        VaScaleProfileExecutorImpl vaScaleProfileExecutor = mDeviceMap.get(vaScaleDevice.getMac());
        vaScaleProfileExecutor.setScaleUnit(targetWeightUnit);
        // As with registerOrVisitUser, true is returned once the call is dispatched.
        return true;
    }

    /**
     * 用八电极电阻覆盖当前用户在秤上的测量
     * @param eightResistanceData app 测得的重量与电阻
     * @param vaScaleDevice 操作的宽频体脂秤设备
     * @return true 调用成功, false 调用失败
     */
    @Override
    public boolean overwriteEightResistance(EightResistanceData eightResistanceData, VaScaleDevice vaScaleDevice) {
        boolean commonCheckResult = commonInvokeCheck(vaScaleDevice, "overwriteEightResistance");
        if (!commonCheckResult) {
            return false;
        }
        if (null == eightResistanceData) {
            QNLogger.logE(VaScaleConstant.VA_TAG, "传入非法的eightResistanceData");
            return false;
        }

        VaScaleProfileExecutorImpl vaScaleProfileExecutor = mDeviceMap.get(vaScaleDevice.getMac());
        // Unlike the three commands above, the executor's own boolean is returned, so false can
        // come from it as well as from the checks.
        return vaScaleProfileExecutor.overwriteEightResistance(eightResistanceData);
    }

    /**
     * 下发访客的调整数据
     * @param adjustVisitorData 访客的身体数据
     * @param vaScaleDevice 操作的宽频体脂秤设备
     * @return true 调用成功, false 调用失败
     */
    @Override
    public boolean sendAdjustVisitorData(VaScaleData adjustVisitorData, VaScaleDevice vaScaleDevice) {
        boolean commonCheckResult = commonInvokeCheck(vaScaleDevice, "sendAdjustVisitorData");
        if (!commonCheckResult) {
            return false;
        }
        if (null == adjustVisitorData) {
            QNLogger.logE(VaScaleConstant.VA_TAG, "传入非法的adjustVisitorData");
            return false;
        }

        VaScaleProfileExecutorImpl vaScaleProfileExecutor = mDeviceMap.get(vaScaleDevice.getMac());
        // The executor's boolean is returned directly, as in overwriteEightResistance.
        return vaScaleProfileExecutor.sendAdjustVisitorData(adjustVisitorData);
    }

    /**
     * 设置秤的测脂开关与一次性存储开关
     * @param isEnableFatMeasure 是否测脂
     * @param useVaCalc 一次性存储开关
     * @param vaScaleDevice 操作的宽频体脂秤设备
     * @return true 调用成功, false 调用失败
     */
    @Override
    public boolean setMeasureFatMode(boolean isEnableFatMeasure, boolean useVaCalc, VaScaleDevice vaScaleDevice) {
        boolean commonCheckResult = commonInvokeCheck(vaScaleDevice, "setMeasureFatMode");
        if (!commonCheckResult) {
            return false;
        }

        // Only the device is checked; both flags go to setMeasureFatControl unchanged.
        VaScaleProfileExecutorImpl vaScaleProfileExecutor = mDeviceMap.get(vaScaleDevice.getMac());
        return vaScaleProfileExecutor.setMeasureFatControl(isEnableFatMeasure, useVaCalc);
    }

    /**
     * 不访问用户，直接更新秤上的用户信息
     * @param vaScaleUser 欲更新的用户
     * @param vaScaleDevice 操作的宽频体脂秤设备
     * @return true 调用成功, false 调用失败
     */
    @Override
    public boolean updateUserInfoWithoutVisit(VaScaleUser vaScaleUser, VaScaleDevice vaScaleDevice) {
        boolean commonCheckResult = commonInvokeCheck(vaScaleDevice, "updateUserInfoWithoutVisit");
        if (!commonCheckResult) {
            return false;
        }
        if (null == vaScaleUser) {
            QNLogger.logE(VaScaleConstant.VA_TAG, "传入非法的vaScaleUser");
            return false;
        }

        VaScaleProfileExecutorImpl vaScaleProfileExecutor = mDeviceMap.get(vaScaleDevice.getMac());
        // Returns the executor's own result after the device and user checks.
        return vaScaleProfileExecutor.updateUserInfoWithoutVisit(vaScaleUser);
    }

    /**
     * 下发 app 识别的重量
     * @param weight 重量(kg)
     * @param vaScaleDevice 操作的宽频体脂秤设备
     * @return true 调用成功, false 调用失败
     */
    @Override
    public boolean identifyWeight(Double weight, VaScaleDevice vaScaleDevice) {
        boolean commonCheckResult = commonInvokeCheck(vaScaleDevice, "identifyWeight");
        if (!commonCheckResult) {
            return false;
        }
        // Only null is rejected; the weight value itself is passed on without a range check.
        if (null == weight) {
            QNLogger.logE(VaScaleConstant.VA_TAG, "传入非法的weight");
            return false;
        }

        VaScaleProfileExecutorImpl vaScaleProfileExecutor = mDeviceMap.get(vaScaleDevice.getMac());
        return vaScaleProfileExecutor.identifyWeight(weight);
    }

    /**
     * Shared gate for the command methods: it logs with the caller's method name and returns false
     * for a null device, a device failing checkValid, or a MAC with no executor or with one whose
     * isConnected flag is false. Passing it lets each caller look up the executor without another
     * null check.
     */
    private boolean commonInvokeCheck(VaScaleDevice vaScaleDevice, String invokeMethodName) {
        if (null == vaScaleDevice) {
            QNLogger.logE(VaScaleConstant.VA_TAG, invokeMethodName + " 传入的vaScaleDevice为null!");
            return false;
        }
        // 检查 vaScaleDevice 的合法性
        if (!vaScaleDevice.checkValid()) {
            QNLogger.logE(VaScaleConstant.VA_TAG, invokeMethodName + " 无效的设备: " + vaScaleDevice);
            return false;
        }

        VaScaleProfileExecutorImpl vaScaleProfileExecutor = mDeviceMap.get(vaScaleDevice.getMac());
        // An executor that is in the map but not flagged as connected is refused just like a
        // missing one.
        if (null == vaScaleProfileExecutor || !vaScaleProfileExecutor.isConnected) {
            QNLogger.logE(VaScaleConstant.VA_TAG, invokeMethodName + " 尚未连接到此设备");
            return false;
        }

        return true;
    }
}
