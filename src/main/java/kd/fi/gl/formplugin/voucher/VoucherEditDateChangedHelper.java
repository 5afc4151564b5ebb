/*
 * When a voucher's booked date or business date changes, the helper works out which dependent
 * fields must be recalculated, saves that list in the page cache as JSON and shows a yes/no
 * confirmation whose callback carries KEY_CALL_BACK. When the answer comes back,
 * handleConfirmCallBack reads the saved list and runs each field's refresh handler, so
 * tryShowConfirm must run first and both depend on the same cache entry. Each SyncField constant
 * holds a match test, a refresh action and a display name that is cached per language.
 */
package kd.fi.gl.formplugin.voucher;

import com.google.common.collect.ImmutableSet;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.lang.Lang;
import kd.fi.gl.util.GLApp;

/**
 * 按最新日期更新相关字段
 */
public class VoucherEditDateChangedHelper {
    /**
     * One static instance backs the RATE constant's method references, so every voucher view
     * shares it.
     */
    private static final VoucherEditRateManager rateManager = new VoucherEditRateManager();

    /**
     * 可能触发同步逻辑的属性
     */
    private static final Set<String> LEGAL_CHANGED_PROP_NAMES = ImmutableSet.of("bookeddate", "bizdate");


    /**
     * pageCache 缓存-待同步的字段
     */
    private static final String KEY_SYNC_FIELDS = "dateChangedSyncFields";

    /**
     * 确认框回调类型
     */
    protected static final String KEY_CALL_BACK = "syncFieldsByNewDate";

    /**
     * 检查日期字段变化是否需要提示同步更新相关字段
     *
     * @param voucherEdit        凭证edit
     * @param dateField          日期字段
     * @param voucherEditView    凭证view
     * @return 是否触发提示
     */
    protected static boolean tryShowConfirm(VoucherEdit voucherEdit, IDataEntityProperty dateField, VoucherEditView voucherEditView) {
        //字段类型校验
        if (!LEGAL_CHANGED_PROP_NAMES.contains(dateField.getName())) {
            // Changes to any property other than bookeddate or bizdate never prompt.
            return false;
        }

        //相应字段需要按新日期刷新
        List<SyncField> syncFields = Arrays.stream(SyncField.values())
                .filter(f -> f.matchPredic.test(voucherEditView, dateField.getName()))
                .collect(Collectors.toList());
        // Matches keep the enum's declaration order; when only the rate predicate matches, the
        // list is just [RATE]. With no match, nothing is cached and no dialog is shown.
        if (syncFields.isEmpty()) {
            return false;
        }

        //设置pageCache待处理字段
        voucherEditView.getPageCache().put(KEY_SYNC_FIELDS, SerializationUtils.toJsonString(syncFields));

        //弹出确认框
        String propTip = syncFields.stream().map(SyncField::getLocalName).collect(Collectors.joining("、"));
        // The date's display name fills %1$s, and the matched field names fill %2$s joined by "、";
        // when both match, that reads as the expiry-date name, "、", then the local-rate name.
        voucherEditView.getVchFormView().showConfirm(String.format(ResManager.loadKDString("是否根据最新%1$s更新%2$s？", "VoucherDateChangedHelper_0", GLApp.instance.formpluginModule()), dateField.getDisplayName().getLocaleValue(), propTip),
                MessageBoxOptions.YesNo, ConfirmTypes.Default, new ConfirmCallBackListener(KEY_CALL_BACK, voucherEdit));
        return true;
    }

    /**
     * 根据pageCache中的值设置对应待更新的字段
     *
     * @param voucherEditView 凭证view
     * @param voucherEdit     凭证edit
     */
    protected static void handleConfirmCallBack(VoucherEditView voucherEditView, VoucherEdit voucherEdit) {
        // The handlers run in the order in which the fields were cached.
        final List<SyncField> syncFields = SerializationUtils.fromJsonStringToList(voucherEditView.getPageCache().get(KEY_SYNC_FIELDS), SyncField.class);
        for (SyncField syncField : syncFields) {
            syncField.handler.accept(voucherEditView, voucherEdit);
        }
    }


    /**
     * 待同步的字段
     */
    private enum SyncField {
        /**
         * The expiry-date refresh needs only the view, so the lambda drops the VoucherEdit
         * argument.
         */
        EXPIRE_DATE(VoucherEditExpireDateHelper::isSyncUpdateWhenDateChanged, (v, e) -> VoucherEditExpireDateHelper.refreshExpireDate(v), () -> getLocaleName("expiredate")),
        RATE(rateManager::isSyncUpdateWhenDateChanged, rateManager::refreshRate, () -> getLocaleName("localrate"));

        /**
         * 是否应该同步处理
         */
        private final BiPredicate<VoucherEditView, String> matchPredic;

        /**
         * 更新逻辑
         */
        private final BiConsumer<VoucherEditView, VoucherEdit> handler;

        /**
         * 字段本地化名称
         */
        private final Supplier<LocaleString> localNameSupplier;

        /**
         * Lang -> 字段名称
         */
        private final Map<Lang, String> localNameMap = new ConcurrentHashMap<>(2);

        SyncField(BiPredicate<VoucherEditView, String> matchPredic, BiConsumer<VoucherEditView, VoucherEdit> handler, Supplier<LocaleString> localNameSupplier) {
            this.matchPredic = matchPredic;
            this.handler = handler;
            this.localNameSupplier = localNameSupplier;
        }


        public String getLocalName() {
            // Enum constants are shared by every request, so names sit in a thread-safe map keyed
            // by the current language; metadata is read once per language, then reused.
            return this.localNameMap.computeIfAbsent(Lang.get(), l -> this.localNameSupplier.get().getLocaleValue());
        }

        private static LocaleString getLocaleName(String voucherProp) {
            // The label is the property's display name in the gl_voucher entity metadata.
            return EntityMetadataCache.getDataEntityType("gl_voucher").findProperty(voucherProp).getDisplayName();
        }
    }

}
