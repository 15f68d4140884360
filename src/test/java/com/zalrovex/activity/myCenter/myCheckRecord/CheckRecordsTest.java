/*
 * Drives the check-record screens from my center: the record list, a report opened from a row, and
 * the VMAS process data reached from the report's button. setUp logs in, opens the list and waits
 * for its two records. openReport taps a row and waits until the report's suggestion and result
 * rows have both filled. A test that edits the backend's records calls openRecords again
 * afterwards, because the list opened in setUp was loaded before the edit.
 */
package com.zalrovex.activity.myCenter.myCheckRecord;

import static com.zalrovex.AppTestSupport.PHONE;
import static com.zalrovex.AppTestSupport.click;
import static com.zalrovex.AppTestSupport.logIn;
import static com.zalrovex.AppTestSupport.next;
import static com.zalrovex.AppTestSupport.server;
import static com.zalrovex.AppTestSupport.tapInMyCenter;
import static com.zalrovex.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrovex.R;
import com.zalrovex.server.BackendServer;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** Check records (my center → 我的检查报告): the history, a report and its VMAS process data. */
@RunWith(RobolectricTestRunner.class)
public class CheckRecordsTest
{
    /**
     * The test backend, whose state lists are edited directly to shape what the screens load.
     */
    private BackendServer server;

    private MyCheckRecordQueryActivity records;

    @Before
    public void setUp()
    {
        server = server();
        logIn("1", PHONE);
        openRecords();
    }

    private void openRecords()
    {
        // Each call opens a new list screen, so records always points at the newest one.
        records = next(tapInMyCenter(R.id.myCheckReportLayout), MyCheckRecordQueryActivity.class);
        waitFor(() -> list(records).getCount() == 2);
    }

    private static ListView list(android.app.Activity screen)
    {
        return (ListView) screen.findViewById(R.id.listView);
    }

    private static String text(android.app.Activity screen, int id)
    {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns only once both the suggestion text and the result rows are non-empty, so callers can
     * read either one without waiting again.
     */
    private MyCheckRecordDetailActivity openReport(int position)
    {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        list(records).performItemClick(null, position, 0);
        MyCheckRecordDetailActivity report = next(records, MyCheckRecordDetailActivity.class);
        waitFor(() -> text(report, R.id.suggestView).length() > 0 && list(report).getCount() > 0);
        return report;
    }

    @Test
    public void aVmasReportShowsItsResultsAndOpensTheProcessData()
    {
        MyCheckRecordDetailActivity report = openReport(0);
        assertEquals("JC202403***R001", text(report, R.id.orderCode));
        assertEquals("2024.03.15", text(report, R.id.checkDate));
        assertEquals(2, list(report).getCount());
        waitFor(() -> ((LinearLayout) report.findViewById(R.id.otherListView)).getChildCount() == 2);
        // The suggestion is shown with eight leading spaces, and the assertion keeps them.
        assertEquals("        1.右前轮胎磨损较多，建议近期更换。", text(report, R.id.suggestView));
        assertEquals(View.VISIBLE, report.findViewById(R.id.button).getVisibility());

        click(report.findViewById(R.id.button));
        ProcessVmasDataActivity vmas = next(report, ProcessVmasDataActivity.class);
        // The process data has five rows, and the speed cell of row 1 reads 8.5.
        waitFor(() -> list(vmas).getCount() == 5);
        View second = list(vmas).getAdapter().getView(1, null, list(vmas));
        assertEquals("8.5", ((TextView) second.findViewById(R.id.processCarSpeed)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aReportWithoutADateOrWithASplitItemWithoutResultsStillOpens()
    {
        // Edits the first record in place. Dropping CHECKORDEDATE leaves the date view empty. A
        // copy of its first OTHERS item with an empty CHECKRESULT adds a third split item.
        Map<String, Object> record = server.state().list("checkRecords").get(0);
        record.remove("CHECKORDEDATE");
        // The item is copied into a new map so that blanking CHECKRESULT leaves the original first
        // item as it was.
        Map<String, Object> noResults = new LinkedHashMap<String, Object>(((List<Map<String, Object>>) record.get("OTHERS")).get(0));
        noResults.put("CHECKRESULT", "");
        ((List<Map<String, Object>>) record.get("OTHERS")).add(noResults);
        // The list from setUp was loaded before these edits, so it is opened again to pick them
        // up.
        openRecords();

        MyCheckRecordDetailActivity report = openReport(0);
        assertEquals("JC202403***R001", text(report, R.id.orderCode));
        assertEquals("", text(report, R.id.checkDate));
        waitFor(() -> ((LinearLayout) report.findViewById(R.id.otherListView)).getChildCount() == 3);
    }

    @Test
    public void aReportNotCheckedByVmasHasNoProcessDataButton()
    {
        // Record 1 was not checked by VMAS, so its report hides the process-data button.
        MyCheckRecordDetailActivity report = openReport(1);
        assertEquals(View.GONE, report.findViewById(R.id.button).getVisibility());
        assertEquals("        您的车辆状况良好，请继续保持。", text(report, R.id.suggestView));
        View idle = list(report).getAdapter().getView(0, null, list(report));
        assertEquals("CO 低怠速", ((TextView) idle.findViewById(R.id.pollutants)).getText().toString());
    }
}
