/*
 * When the form's data is created, compares an account's opening balance from the balance table
 * with the summed reciprocal initialization amounts for the same account, currency, org and book
 * type. afterCreateNewData reads the account, assgrp JSON, period, currency and book from the show
 * parameters. From the account's enabled check items and the assgrp values it builds an optional
 * assist filter. It passes that filter to sumBalance and sumReciprocalInit, writes both totals and
 * their differences into the model, and hands each difference to setColorRedIfNotZero. Both
 * helpers return grouped DataSets that the caller closes with try-with-resources.
 */
package kd.fi.gl.init;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.bd.business.vo.AssistFilterEntry;
import kd.fi.bd.business.vo.FlexDynamicOrmVO;
import kd.fi.bd.enums.OrmJoinType;
import kd.fi.bd.util.FlexDynamicOrmBuildHelper;
import kd.fi.bd.util.FlexUtils;
import kd.fi.gl.accsys.AccountBookInfo;
import kd.fi.gl.business.GLServiceFactory;
import kd.fi.gl.interfaces.service.reciprocal.IReciprocalService;
import kd.fi.gl.reciprocal.TransBalToReciUtil;

/**
 * 该插件打开后，按科目启用的辅助核算项过滤，汇总往来初始化金额和科目余额表的期初余额<br>
 * DiffFor等于科目余额表的原币金额减去往来初始化的原币金额<br>
 * DiffLocal等于科目余额表的本位币金额减去往来初始化的本位币金额<br>
 * 如果DiffFor不为0，则DiffFor显示红色<br>
 * 如果DiffLocal不为0，则DiffLocal显示红色<br>
 */
public class ReciprocalInitDiffPlugin extends AbstractFormPlugin {

  /**
   * Each key names both the model field and the control, so the value written and the control
   * recolored by setColorRedIfNotZero are the same one.
   */
  private static final String DIFFAMOUNTLOCAL = "diffamountlocal";
  private static final String DIFFAMOUNTFOR = "diffamountfor";
  private static final String INITLOCAL = "initlocal";
  private static final String INITFOR = "initfor";

  @Override
  public void afterCreateNewData(EventObject e) {
    super.afterCreateNewData(e);
    IDataModel model = this.getModel();
    FormShowParameter formShowParam = this.getView().getFormShowParameter();
    // Account and book arrive as Long objects, while period and currency arrive as strings and are
    // parsed with Long.valueOf below.
    Long accountId = (Long) formShowParam.getCustomParam("account");
    DynamicObject account =
      BusinessDataServiceHelper.loadSingleFromCache(accountId, "bd_accountview");
    String assgrpValue = (String) formShowParam.getCustomParam("assgrp");
    List<AssistFilterEntry> assistFilterEntries = null;
    // Keys are the flex fields of enabled check items; each set gathers the assgrp values to
    // filter on, and an enabled item with no assgrp value keeps an empty set.
    Map<String, Set<Object>> flexMap = new HashMap<>(8);
    // 初始化会计科目的辅助核算字段
    DynamicObjectCollection assistEntries = account.getDynamicObjectCollection("checkitementry");
    for (DynamicObject assistRow : assistEntries) {
      boolean enAccheck = assistRow.getBoolean("enaccheck"); // 是否启用
      if (!enAccheck) {
        continue;
      }
      String flexfield = assistRow.getDynamicObject("asstactitem").getString("flexfield");
      flexMap.put(flexfield, new HashSet<>(1));
    }
    // With enabled flex fields f1 and f2 and assgrp {"f1":101,"f2":0,"f3":7}, f1 gets {101}, f2
    // stays empty because its value is Integer 0, and f3 is ignored because the account does not
    // use it.
    if (assgrpValue != null) {
      // 把json转换成map类型
      Map<String, Object> assistMap = JSON.parseObject(assgrpValue);
      for (Map.Entry<String, Object> entry : assistMap.entrySet()) {
        String flexField = entry.getKey();
        Object value = entry.getValue();
        Set<Object> assgrpValues = flexMap.get(flexField);
        // 为空：不是科目用的辅助项，或辅助项值为0不处理
        if (assgrpValues == null || (value instanceof Integer && value.equals(0))) {
          continue;
        } else {
          assgrpValues.add(entry.getValue());
        }
      }
    }
    // An account with no enabled check items leaves assistFilterEntries null, which makes
    // sumReciprocalInit take its plain query without assist joins.
    if (!flexMap.isEmpty()) {
      assistFilterEntries = FlexUtils.loadAssistFilterInfo(flexMap);
    }

    Long periodId = Long.valueOf((String) formShowParam.getCustomParam("period"));
    Long[] currencyIds = {Long.valueOf((String) formShowParam.getCustomParam("currency"))};
    Long accountBookId = (Long) formShowParam.getCustomParam("book");
    AccountBookInfo accountBookInfo = new AccountBookInfo(accountBookId);
    model.setValue("currency", currencyIds[0]);
    model.setValue("curlocal", accountBookInfo.getBaseCurrencyId());
    String accountName = account.getString("name"); // 会计科目名称
    String accountNumber = account.getString("number"); // 会计科目编码
    String acctname = accountNumber + "             " + accountName;
    model.setValue("acctname", acctname);
    // 获取科目余额原币金额和本位金额
    BigDecimal amountFor = BigDecimal.ZERO;
    BigDecimal amountLocal = BigDecimal.ZERO;
    // Multiplying by dc signs the balance by the account's direction; for example, with dc "-1"
    // and beginfor 500, amountFor becomes -500.
    BigDecimal dc = new BigDecimal(account.getString("dc"));
    try (DataSet sumBalanceDs =
           sumBalance(account, assistFilterEntries, periodId, currencyIds, accountBookInfo)) {
      if (sumBalanceDs != null) {
        // Each row replaces the previous values instead of adding to them; a null DataSet leaves
        // both amounts at zero and the model fields unset.
        for (Row row : sumBalanceDs) {
          amountFor = row.getBigDecimal("beginfor").multiply(dc); // 借方为正
          amountLocal = row.getBigDecimal("beginlocal").multiply(dc);
          model.setValue("amountfor", amountFor);
          model.setValue("amountlocal", amountLocal);
        }
      }
    }
    // 获取往来起初原币金额和本位金额
    BigDecimal initFor = BigDecimal.ZERO;
    BigDecimal initLocal = BigDecimal.ZERO;
    // The reciprocal init sum is grouped by account and currency. Because account is filtered over
    // every version id, several rows can come back, and their amounts are added up.
    try (DataSet sumReciprocalInit =
           sumReciprocalInit(account, currencyIds, assistFilterEntries, accountBookInfo)) {
      // A null DataSet leaves initFor and initLocal at zero.
      if (sumReciprocalInit != null) {
        for (Row row : sumReciprocalInit) {
          initFor = initFor.add(row.getBigDecimal("amountfor"));
          initLocal = initLocal.add(row.getBigDecimal("amountlocal"));
          model.setValue(INITFOR, initFor);
          model.setValue(INITLOCAL, initLocal);
        }
      }
    }

    // 计算差异
    BigDecimal diffAmountFor = amountFor.subtract(initFor);
    BigDecimal diffAmountLocal = amountLocal.subtract(initLocal);
    model.setValue(DIFFAMOUNTFOR, diffAmountFor);
    model.setValue(DIFFAMOUNTLOCAL, diffAmountLocal);

    setColorRedIfNotZero(DIFFAMOUNTFOR, diffAmountFor);
    setColorRedIfNotZero(DIFFAMOUNTLOCAL, diffAmountLocal);
  }

  /**
   * signum is used rather than equals, so a zero with scale, such as 0.00, counts as zero and is
   * not recolored.
   */
  private void setColorRedIfNotZero(String controlKey, BigDecimal value) {
    if (value.signum() != 0) {
      // A FieldAp is built only to carry the red fore color; its generated control replaces the
      // metadata of the field with the same key.
      FieldAp field = new FieldAp();
      field.setForeColor("#ff0000"); // 使用红色
      field.setKey(controlKey);
      getView().updateControlMetadata(controlKey, field.createControl());
    }
  }

  /**
   * 查询往来占用科目起初
   *
   * @param account           科目
   * @param currencyIds       币别
   * @param assistFilterEntries 辅助项
   * @return kd.bos.algo.DataSet
   */
  private DataSet sumReciprocalInit(DynamicObject account, Long[] currencyIds,
                                    List<AssistFilterEntry> assistFilterEntries, AccountBookInfo accountBookInfo) {
    // account and currency are selected because the groupBy needs them; the final select keeps
    // only the two summed amounts.
    String selectFields = "account, currency , amountfor, amountlocal";
    List<QFilter> filters = new ArrayList<>(8);
    IReciprocalService reciprocalService =
      GLServiceFactory.getService(IReciprocalService.class);
    // Filtering on every version id of the account in the org includes initialization rows
    // recorded against any version of it, which can give several grouped rows.
    Set<Long> versionAcctIds = reciprocalService
      .queryVersionAcctIds(accountBookInfo.getOrgId(), account.getLong("id"));

    filters.add(new QFilter("account", "in", versionAcctIds));
    filters.add(new QFilter("currency", "=", currencyIds[0]));
    filters.add(new QFilter("org", "=", accountBookInfo.getOrgId()));
    filters.add(new QFilter("booktype", "=", accountBookInfo.getBookTypeId()));
    if (assistFilterEntries != null) {
      // 构建辅助项过滤条件
      FlexDynamicOrmVO flexDynamicOrmVO =
        FlexDynamicOrmBuildHelper.build("gl_initacccurrent", assistFilterEntries, OrmJoinType.FORCE_INNER, true);
      ORM orm = ORM.create();
      // Registers the built main entity type under gl_initacccurrent, so the query below can
      // resolve the flex join fields named in the added filters.
      orm.setDataEntityType("gl_initacccurrent", flexDynamicOrmVO.getMainEntityType());

      // The helper's filters carry the assist item values and are added to the same filter list as
      // the account, currency, org and book type conditions.
      List<QFilter> middle = flexDynamicOrmVO.getFilters();
      // 获取辅助项的条件
      filters.addAll(middle);
      // 根据科目辅助项条件查询所有往来起初汇总值
      // The source ds stays open: the grouped result read from it is returned, and the caller
      // closes that.
      DataSet ds = orm.queryDataSet(this.getClass().getName(), "gl_initacccurrent", selectFields,
                                    filters.toArray(new QFilter[0]));
      // 根据科目编码、币别分组，统计初始金额
      GroupbyDataSet groupByDs = ds.groupBy(new String[]{"account", "currency"});
      return groupByDs.sum("amountfor").sum("amountlocal").finish().select("amountfor, amountlocal");
    }
    //没有辅助项的情况：
    DataSet ds = QueryServiceHelper
      .queryDataSet(this.getClass().getName() + "sumReciprocalInit", "gl_initacccurrent", selectFields,
                    filters.toArray(new QFilter[0]), null);
    // 根据科目编码、币别分组，统计初始金额
    GroupbyDataSet groupByDs = ds.groupBy(new String[]{"account", "currency"});
    return groupByDs.sum("amountfor").sum("amountlocal").finish().select("amountfor, amountlocal");
  }

  /**
   * 查询科目当前期间科目余额表
   *
   * @param account       科目
   * @param currencyIds   币别
   * @param assistFilterEntries 辅助项
   * @param accountBookInfo     账簿
   * @return kd.bos.algo.DataSet
   */
  private DataSet sumBalance(DynamicObject account, List<AssistFilterEntry> assistFilterEntries,
                             Long periodId, Long[] currencyIds, AccountBookInfo accountBookInfo) {
    // The account is reloaded by id from the bd_accountview cache before it is passed to
    // TransBalToReciUtil.
    account = BusinessDataServiceHelper.loadSingleFromCache(account.get("id"), "bd_accountview");

    TransBalToReciUtil transUtil = new TransBalToReciUtil();

    DataSet ds = transUtil.queryValidateBalDataSet(account, assistFilterEntries, periodId, currencyIds, accountBookInfo);
    if (ds != null) {
      // Sums the opening foreign and local amounts per account; when the util returns null, this
      // returns null and the caller keeps a zero balance.
      GroupbyDataSet dsGroupBy = ds.groupBy(new String[]{"account"});
      return dsGroupBy.sum("beginfor").sum("beginlocal").finish();
    }
    return null;
  }
}
