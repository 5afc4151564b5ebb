/*
 * Controls the right-hand split panel of the voucher edit form and its relation and notice tabs
 * from the voucher state read through the given VoucherEditView. Every visibility check first
 * requires a saved voucher (id above 0), and the panel is expanded only when at least one of the
 * cash-flow, relation or notice checks passes. The notice checks query gl_acnotice and
 * gl_cfnotice, so each call reaches the database. showRelationView loads the gl_vchralt_form form
 * into the relation tab, passing the voucher id and organisation id.
 */
package kd.fi.gl.formplugin.voucher;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.SplitContainer;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.gl.util.QFBuilder;

/**
 * 凭证编辑界面右侧Tab的UI管理类：目前包含三个页签：现金流量、凭证关联、通知中心
 * 
 */
public class VoucherEditRightTabManager {

    // *********************************************
    // 常量定义
    // *********************************************

    /**
     * 表单控件标识：分界容器
     */
    private static final String SPLIT_CONTAINERAP = "splitcontainerap";

    /**
     * 表单控件标识：右边分界面板
     */
    private static final String RIGHT_SPLIT = "rightsplit";

    /**
     * 表单控件标识：通知中心页签
     */
    private static final String NOTICE_TAB = "reqtab";

    /**
     * 表单控件标识：凭证关联页签
     */
    private static final String RELATION_TAB = "relationtab";

    /**
     * 凭证关联表单标识
     */
    private static final String GL_VCHRALT_FORM = "gl_vchralt_form";

    /**
     * 凭证关联表单参数：凭证ID
     */
    private static final String PARAM_VCHID = "voucherid";

    /**
     * 凭证关联表单参数：操作组织ID
     */
    private static final String PARAM_ORGID = "orgid";

    // *********************************************
    // 依赖注入定义
    // *********************************************

    /**
     * 主视图实例
     */
    private final VoucherEditView voucherEditView;

    /**
     * 超全构造函数，必须传入凭证编辑视图实例
     *
     * @param voucherEditView 凭证编辑视图实例
     */
    protected VoucherEditRightTabManager(VoucherEditView voucherEditView) {
        // Every method dereferences the view, so a missing view is rejected here with a localized
        // message instead of failing later.
        if (null == voucherEditView) {
            throw new IllegalArgumentException(
                    ResManager.loadKDString("凭证编辑界面不能为空。", "VoucherEditRightTabManager_0", "fi-gl-formplugin"));
        }
        this.voucherEditView = voucherEditView;
    }
    
    protected Long getVoucherId() {
        return voucherEditView.getValueGetter().getId();
    }

    protected boolean isLoadForm() {
        // An unsaved voucher has id 0, which hides every tab and blocks the relation form.
        return getVoucherId() > 0L;
    }

    /**
     * 设置右边面板是否展开,若右边三种页签都不显示,则不展开分界面板
     *
     */
    protected final void setRightSplitPanelVisiable() {

        // The control with this key is cast to SplitContainer, so the form must define it as a
        // split container.
        SplitContainer splitContainer = (SplitContainer) voucherEditView.getVchFormView().getControl(SPLIT_CONTAINERAP);

        // 隐藏右分界面板
        splitContainer.setCollapse(RIGHT_SPLIT, !getRightSplitPanelVisiable());
    }

    protected final void setRightSplitPanelVisiable(boolean visiable) {
        // 获取分界容器
        SplitContainer splitContainer = (SplitContainer) voucherEditView.getVchFormView().getControl(SPLIT_CONTAINERAP);

        // 隐藏右分界面板
        splitContainer.setCollapse(RIGHT_SPLIT, !visiable);
    }

    /**
     * 设置通知中心页签是否可见
     */
    protected final void setNoticeTabVisiable() {
        voucherEditView.getVchFormView().setVisible(getNoticeTabVisiable(), NOTICE_TAB);
    }

    /**
     * 设置是否显示凭证关联页签
     */
    protected final void setRelationTabVisiable() {
        voucherEditView.getVchFormView().setVisible(getVoucherRelationTabVisiable(), RELATION_TAB);
    }

    /**
     * 获得右面板是否至少需要展开
     * 
     * <pre>
     * 判断三种页签都不显示则不展开右边分界面板.
     * </pre>
     *
     * @return 判断右边分界面板是否要显示,三者有其一都为真,则返回真,否则返回假.
     */
    private boolean getRightSplitPanelVisiable() {

        // Checks run in this order and stop at the first true, so the two notice queries only run
        // when neither the cash-flow nor the relation tab applies.
        return getCashFlowTabVisiable() || getVoucherRelationTabVisiable() || getNoticeTabVisiable();
    }

    /**
     * 获取凭证现金流量项目Tab是否可见
     *
     * @return 返回凭证现金流量项目Tab是否可见True-显示/False-隐藏
     */
    private boolean getCashFlowTabVisiable() {
        // 不为空已保存成功才允许可见
        if (!isLoadForm()) {
            return false;
        }
        Object status = voucherEditView.getValueGetter().getMainStatus();// 主状态
        // 不为0,1均须显示
        boolean mainstatus = !"0".equals(status) && !"1".equals(status);
        // 副状态不为0,1,a均须显示
        status = voucherEditView.getValueGetter().getSuppStatus();
        boolean suppstatus = !"0".equals(status) && !"1".equals(status) && !"a".equals(status);

        // Statuses are compared with string literals: main "1" with supplementary "a" hides the
        // tab, while main "1" with supplementary "2" shows it.
        return mainstatus || suppstatus;
    }

    /**
     * 获取凭证关联页签是否可见
     *
     * @return 返回凭证关联页签是否可见True-显示/False-隐藏
     */
    private boolean getVoucherRelationTabVisiable() {
        // 不为空已保存成功才允许可见
        if (!isLoadForm()) {
            return false;
        }
        // A reversal link in either direction shows the tab whatever the source type; otherwise
        // source type "3" hides it and "5" shows it.
        Object sourcetype = voucherEditView.getValueGetter().getSourceType();
        // 有冲销关联则显示,否则来源类型不为0、3、7、8时显示
        return voucherEditView.getValueGetter().isReverse() || voucherEditView.getValueGetter().hasReverse()
                || !("0".equals(sourcetype) || "3".equals(sourcetype) || "7".equals(sourcetype) || "8".equals(sourcetype));
    }

    /**
     * 获取会计凭证通知单页签是否可见.
     * 
     * <pre>
     * 凭证已保存且状态不为A时,查询是否存在会计通知单或现金流量通知单.
     * </pre>
     *
     * @return 返回会计凭证通知单页签是否可见True-显示/False-隐藏
     */
    private boolean getNoticeTabVisiable() {
        // 不为空已保存成功才允许可见
        if (!isLoadForm() || "A".equals(voucherEditView.getValueGetter().getStatus())) {
            return false;
        }

        // 是否存在会计通知单
        QFilter idQFilter = new QFilter("voucher", "=", getVoucherId());
        boolean existscanotice = QueryServiceHelper.exists("gl_acnotice", idQFilter.toArray());

        // 是否存在现金流量通知单
        boolean existscfnotice = QueryServiceHelper.exists("gl_cfnotice", idQFilter.toArray());

        return existscanotice || existscfnotice;
    }

    /**
     * 获得分录有关联的并且已经审核通过的系统协同通知.
     * 
     * <pre>
     * 判断分录是否存在账务通知或现金流量通知, 且通知单已经审核,则返回真.
     * </pre>
     *
     * @param entryRowIndex
     *            分录行索引
     * @return 分录有关联的系统协同通知.
     */

    protected final boolean getEntryRowNoticeCheckStatus(int entryRowIndex) {

        // 不为空已保存成功才允许可见
        if (!isLoadForm() || entryRowIndex <= -1 ) {
            return false;
        }
        DynamicObject entry = voucherEditView.getVoucherEditModel().getEntryRowEntity("entries", entryRowIndex);
        // No row at that index means no entry to check, so the answer is false rather than an
        // error.
        if (null == entry) {
            return false;
        }
        // Unlike the tab check, this filter matches the single entry's primary key and only
        // notices with check status 1.
        QFBuilder entryIdFilter = new QFBuilder();
        entryIdFilter.add("voucherentry", "=", entry.getPkValue());
        entryIdFilter.add("checkstatus", "=", "1"); // 系统协同通知状态「audit」,表示已审核;

        // 是否存在会计通知单
        boolean existscanotice = QueryServiceHelper.exists("gl_acnotice", entryIdFilter.toArray());
        // 是否存在现金流量通知单
        boolean existscfnotice = QueryServiceHelper.exists("gl_cfnotice", entryIdFilter.toArray());

        return existscanotice || existscfnotice;

    }

    /**
     * 添加凭证关联tab
     */
    protected final void showRelationView() {
        // An unsaved voucher has no id to hand to the relation form, so nothing is shown.
        if (!isLoadForm()) {
            return;
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(GL_VCHRALT_FORM);
        // InContainer with the relation tab as target key embeds the form inside that tab instead
        // of opening a new window.
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey(RELATION_TAB);
        showParameter.setCustomParam(PARAM_VCHID, getVoucherId());
        showParameter.setCustomParam(PARAM_ORGID, voucherEditView.getValueGetter().getOrgId());
        voucherEditView.getVchFormView().showForm(showParameter);
    }

}
