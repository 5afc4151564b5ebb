package kd.fi.gl.formplugin.voucher;

import com.alibaba.fastjson.JSON;

import kd.bos.list.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.fi.gl.accsys.AccSysUtil;
import kd.fi.gl.util.PermissonType;

/** The voucher list: reads its rows through the voucher data provider, over the orgs the user may see vouchers of. */
public class VoucherList extends AbstractListPlugin {
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // The orgs the user may view vouchers of are stored as a JSON list under "alluseorg". This
        // happens before the provider is made.
        getPageCache().put("alluseorg", JSON.toJSONString(AccSysUtil.getAcctOrgPkList("gl_voucher", false, PermissonType.VIEW)));
        args.setListDataProvider(new VoucherListDataProvider(getView()));
    }
}
