/*
 * Walks the query checks of gl_rpt_reciprocal_log over reciprocal-log.sql, filling the filter one
 * field at a time. Each query is refused with the tip for the first empty or invalid field, in a
 * fixed order, until every field is valid. The second test shows an org whose initialisation has
 * not ended cannot query, and its start period stays empty.
 */
package kd.fi.gl.report;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.fi.gl.Host;

class ReciprocalLogVerifyPluginTest extends Host {

    @BeforeEach
    void start() throws Exception {
        console = Host.start("reciprocal-log.sql");
        console.exec("open gl_rpt_reciprocal_log");
    }

    private List<String> query() {
        return console.exec("query");
    }

    @Test
    void checksEachFilterFieldInOrderThenAcceptsTheQuery() {
        assertEquals(List.of("tip: 请选择核算组织。", "query refused"), query());
        console.exec("set org 1");
        // Setting issupvir to true makes the org view a required field.
        console.exec("set issupvir true");
        assertEquals("tip: 请选择组织视图。", query().get(0));
        console.exec("set orgview 1");
        assertEquals("tip: 请选择账簿类型。", query().get(0));
        // the filter plug-in fills both periods with the earliest period whose initialisation ended
        assertEquals(List.of("value booktype = 1 Main", "value startperiod = 12 P2", "value endperiod = 12 P2"), console.exec("set booktype 1"));
        assertEquals("tip: 请选择科目表", query().get(0));
        console.exec("set accounttable 1");
        assertEquals("tip: 请选择期间类型。", query().get(0));
        console.exec("set periodtype 1");
        // Setting the book type filled both periods, so the start period is cleared to reach its
        // own check.
        console.exec("set startperiod null");
        assertEquals(List.of("tip: 请选择开始期间。", "query refused"), query());
        console.exec("set startperiod 13");
        console.exec("set endperiod null");
        assertEquals("tip: 请选择结束期间。", query().get(0));
        // A start of 13 after an end of 12 is refused; an end of 13 passes.
        console.exec("set endperiod 12");
        assertEquals("tip: 开始期间不能大于结束期间。", query().get(0));
        console.exec("set endperiod 13");
        assertEquals("tip: 请选择币种", query().get(0));
        console.exec("set currency basecurrency");
        assertEquals(List.of("query accepted"), query());
    }

    @Test
    void startPeriodCannotBeFilledBeforeTheInitialisationEnds() {
        for (String field : new String[] {"org 2", "booktype 1", "accounttable 1", "periodtype 1"}) {
            console.exec("set " + field);
        }
        assertEquals(List.of("tip: 请先结束往来初始化，再查询往来核销日志。", "query refused"), query());
        // The seventh line of the "show" output is the start period, and it is still null.
        assertEquals("value startperiod = null", console.exec("show").get(6));
    }
}
