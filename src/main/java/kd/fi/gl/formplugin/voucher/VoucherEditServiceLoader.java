/*
 * Builds, for each voucher edit view, one instance of every registered service and keeps them in a
 * map keyed by each instance's concrete class. Builders sit in a static list, the built-in ones
 * added by the static block, and create runs them in registration order against the view.
 */
package kd.fi.gl.formplugin.voucher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.fi.gl.formplugin.voucher.service.VoucherEditJournalService;
import kd.fi.gl.formplugin.voucher.service.VoucherEditUserRequestLogger;

/**
 * 分体式凭证编辑界面服务提供管理器，各服务实例在此管理<br>
 * 
 * 服务按注册顺序实例化，外部可通过register方法注册服务创建器
 * 
 * @see VoucherEditServiceLoader#create
 * @see VoucherEditServiceLoader#initService
 */
public class VoucherEditServiceLoader {

    // --- 以下为注册产品级插件service ---

    /**
     * 服务创建器列表
     */
    private static final List<Function<VoucherEditView, Object>> SERVICE_BUILDERS = Collections.synchronizedList(new ArrayList<>(5));

    public static void register(Function<VoucherEditView, Object> serviceBuilder) {
        SERVICE_BUILDERS.add(serviceBuilder);
    }

    static {
        // Runs at class initialisation, which any outside register call triggers first, so these
        // built-in builders always precede externally registered ones.
        register(VoucherEditCashFlowCalculator::new);
        register(VoucherEditCashFlowCounter::new);
        register(VoucherEditCashFlowStatusManager::new);
        
        register(VoucherEditCashFlowPanelManager::new);
        register(VoucherEditControlStatusManager::new);

        register(VoucherEditJournalService::new);
        register(VoucherEditUserRequestLogger::new);
    }
    
    // --- 以上为注册产品级插件service ---
    
    // --- 以下为服务工厂基础方法 ---
    
    protected static VoucherEditServiceLoader create(VoucherEditView voucherEditView) {
        VoucherEditServiceLoader loader = new VoucherEditServiceLoader();
        loader.initService(voucherEditView);
        return loader;
    }
    
    private void initService(VoucherEditView voucherEditView) {
        // The builders are copied under the list's lock, so a register call on another thread
        // cannot break the iteration.
        for (Function<VoucherEditView, Object> builder : new ArrayList<>(SERVICE_BUILDERS)) {
            // A builder must return a non-null object, because its class is read immediately to
            // form the map key.
            Object service = builder.apply(voucherEditView);
            addService(service.getClass(), service);
        }
    }
    
    private final Map<Class<?>, Object> services = new HashMap<>(8);
    
    /**
     * Keyed by class, so a later service of the same class replaces an earlier one.
     */
    public void addService(Class<?> clazz, Object service) {
        services.put(clazz, service);
    }
    
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<? extends T> clazz) {
        // Lookup needs the exact runtime class; asking with an interface or superclass returns
        // null even when an implementing service exists.
        return (T) services.get(clazz);
    }
    
    // --- 以上为服务工厂基础方法 ---

}
