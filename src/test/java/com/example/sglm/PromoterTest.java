/*
 * Drives the promoter screens through Robolectric: the promoter centre with its level and top
 * three, the application form, the ranking, the rules pages, promote details with consumption,
 * results and members, the rebate lists and the invite page. Most tests enter through centre(),
 * which logs in as a given account and opens the centre from home, or through details(), which
 * goes one step further for the level-1 account. started() turns the next started intent into a
 * class, or null when there is none, so a test can assert that a tap opened nothing. List texts
 * come from rows(), which builds every adapter row.
 */
package com.example.sglm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.sglm.common.OfflineDetailsActivity;
import com.example.sglm.mine.InviteFriendsActivity;
import com.example.sglm.mine.PromoteDetailsActivity;
import com.example.sglm.mine.RankingActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Promoter jobs J32-J40: promoter centre, apply, ranking, rules, promote details, rebates, invite. */
public class PromoterTest extends AppTest {

    /** Home 我要推广 as the given account, once its level and top three have arrived. */
    private Activity centre(String mobile) {
        // Every account here uses the same password.
        login(mobile, "123456");
        Activity home = tab(0);
        home.findViewById(R.id.ll_three_tenor_moringa_home_my_promote).performClick();
        Activity centre = follow(home);
        // The third inviter's count ending in 人 marks that the level and top three have arrived.
        waitFor(() -> text(centre, R.id.tv_popularize_third_offline).endsWith("人"));
        return centre;
    }

    /** 推广详情 of the level-1 account, through its own level icon. */
    private Activity details() {
        Activity centre = centre("13800000000");
        // For this account the member icon opens the details. For the promoter account it only
        // shows a toast, as levelsGate checks.
        centre.findViewById(R.id.iv_popularize_member).performClick();
        return follow(centre);
    }

    private static Class<?> started(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Null means no start or an intent without a component; otherwise the named class is
        // loaded.
        return next == null ? null : next.getComponent() == null ? null : classOf(next);
    }

    private static Class<?> classOf(Intent i) {
        try {
            return Class.forName(i.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A missing class becomes an AssertionError, so the test fails without declaring a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    private static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Every row must hold a TextView under the given id, or the cast or the call fails.
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void promoterCentreShowsTheLevelAndTheTopThreeInviters() {
        Activity centre = centre("13800000000");
        // The selected level icon shows the account's level: member here.
        assertTrue(centre.findViewById(R.id.iv_popularize_member).isSelected());
        assertFalse(centre.findViewById(R.id.iv_popularize_consumers).isSelected());
        // Three fields are joined with spaces so one assert checks a whole top-three line, masked
        // number first.
        assertEquals("139******** 3人 推广商", text(centre, R.id.tv_popularize_first_number) + " "
                + text(centre, R.id.tv_popularize_first_offline) + " " + text(centre, R.id.tv_popularize_first_grade));
        assertEquals("138******** 2人 会员", text(centre, R.id.tv_popularize_second_number) + " "
                + text(centre, R.id.tv_popularize_second_offline) + " " + text(centre, R.id.tv_popularize_second_grade));
        assertEquals("1人 消费商", text(centre, R.id.tv_popularize_third_offline) + " " + text(centre, R.id.tv_popularize_third_grade));
    }

    @Test
    public void applyingToBecomeAPromoterSendsTheApplication() {
        Activity centre = centre("13800000000");
        centre.findViewById(R.id.ll_popularize_consumer_right).performClick();
        Activity apply = follow(centre);
        ((EditText) apply.findViewById(R.id.et_promoter_apply_name)).setText("张三");
        ((EditText) apply.findViewById(R.id.et_promoter_apply_mobile)).setText("13800000000");
        apply.findViewById(R.id.bt_green).performClick();
        waitFor(apply::isFinishing);
        assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void applyChecksTheNameAndTheMobileBeforeSending() {
        Activity centre = centre("13800000000");
        centre.findViewById(R.id.ll_popularize_consumer_right).performClick();
        Activity apply = follow(centre);
        apply.findViewById(R.id.bt_green).performClick();
        // Name is checked before mobile, and each failed check leaves the form open.
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.et_promoter_apply_name)).setText("张三");
        apply.findViewById(R.id.bt_green).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        assertFalse(apply.isFinishing());
    }

    @Test
    public void levelsGateTheDetailsAndTheApplication() {
        Activity home = tab(0);
        home.findViewById(R.id.ll_three_tenor_moringa_home_my_promote).performClick();
        // Without a login, the entry shows a toast and starts nothing.
        assertEquals("您还没有登录或者注册", ShadowToast.getTextOfLatestToast());
        assertNull(started(home));

        // The 139 account is at promoter level, so apply and the member icon refuse with toasts,
        // while its own icon opens the details.
        Activity centre = centre("13900000000");
        assertTrue(centre.findViewById(R.id.iv_popularize_promoter).isSelected());
        centre.findViewById(R.id.ll_popularize_consumer_right).performClick();
        assertEquals("您已经是推广商了", ShadowToast.getTextOfLatestToast());
        centre.findViewById(R.id.iv_popularize_member).performClick();
        assertEquals("您当前是推广商", ShadowToast.getTextOfLatestToast());
        assertNull(started(centre));
        centre.findViewById(R.id.iv_popularize_promoter).performClick();
        assertEquals(PromoteDetailsActivity.class, started(centre));
    }

    @Test
    public void rankingListsTheInvitersByNumberInvited() {
        Activity centre = centre("13800000000");
        centre.findViewById(R.id.ll_popularize_more_ranking).performClick();
        Activity ranking = follow(centre);
        ListView list = ranking.findViewById(R.id.plv_refresh_list);
        // Four rows are awaited, sorted by the number invited; ties keep the order shown, 李四
        // before 周七.
        waitFor(() -> list.getCount() == 4);
        assertEquals(List.of("陈晓", "张三", "李四", "周七"), rows(list, R.id.tv_ranking_item_name));
        assertEquals(List.of("3人", "2人", "1人", "1人"), rows(list, R.id.tv_ranking_item_amount));
        assertEquals("NO.2", rows(list, R.id.tv_ranking_item_ranking).get(1));

        centre.findViewById(R.id.iv_popularize_member).performClick();
        Activity details = follow(centre);
        // Both the invitation list icon and the consumption page's button open the ranking.
        for (int id : new int[] {R.id.iv_promote_details_invitation_list, R.id.bt_my_consume_invite_ranking}) {
            details.findViewById(id).performClick();
            assertEquals(RankingActivity.class, started(details));
        }
        details.findViewById(R.id.tv_promote_details_my_results).performClick();
        // The results page's views appear only after its tab is chosen, so the button is awaited
        // before use.
        waitFor(() -> details.findViewById(R.id.bt_my_results_invite_ranking) != null);
        details.findViewById(R.id.bt_my_results_invite_ranking).performClick();
        assertEquals(RankingActivity.class, started(details));
    }

    @Test
    public void planOffersAndRightsOpenTheRulesWithTheirText() {
        Activity home = tab(0);
        home.findViewById(R.id.ll_three_tenor_moringa_home_promote).performClick();
        Activity plan = follow(home);
        assertEquals("推广计划", text(plan, R.id.tv_header_title));
        assertTrue(text(plan, R.id.tv_rules_content).contains("邀请好友"));
        home.findViewById(R.id.ll_three_tenor_moringa_home_activity).performClick();
        Activity offers = follow(home);
        assertEquals("活动特惠", text(offers, R.id.tv_header_title));
        assertTrue(text(offers, R.id.tv_rules_content).contains("特价"));

        Activity details = details();
        details.findViewById(R.id.ll_my_consume_check_rights).performClick();
        Activity rights = follow(details);
        assertEquals("权益规则", text(rights, R.id.tv_header_title));
        assertTrue(text(rights, R.id.tv_rules_content).contains("会员等级"));
    }

    @Test
    public void myConsumptionShowsTheFinishedOrdersSpend() {
        Activity details = details();
        // The total is awaited away from its 0元 start before any exact value is checked.
        waitFor(() -> !text(details, R.id.tv_my_consume_tal_money).equals("0元"));
        // only finished orders count, as 权益规则 says; unpaid, open and refunded ones do not
        assertEquals("140.00元", text(details, R.id.tv_my_consume_tal_money));
        // The largest single finished order spent, with two decimals.
        assertEquals("72.00元", text(details, R.id.tv_my_consume_max_money));
        assertTrue(text(details, R.id.tv_my_consume_year_tal_money).endsWith("元"));
    }

    @Test
    public void myResultsShowTheBonusesAndTheMembersByChannel() {
        Activity details = details();
        details.findViewById(R.id.tv_promote_details_my_results).performClick();
        // Both the view's existence and a non-zero reward are awaited, since the results tab fills
        // in later.
        waitFor(() -> details.findViewById(R.id.tv_my_results_reward) != null
                && !text(details, R.id.tv_my_results_reward).equals("0元"));
        assertEquals("30.80元", text(details, R.id.tv_my_results_reward));
        assertEquals("2人", text(details, R.id.tv_my_results_invite_number));
        // Invites by message, by WeChat and by QQ, joined in that order.
        assertEquals("1人 1人 0人", text(details, R.id.tv_my_results_message_invite) + " "
                + text(details, R.id.tv_my_results_wechat_invite) + " " + text(details, R.id.tv_my_results_qq_invite));
        details.findViewById(R.id.bt_my_results_immediately_invite).performClick();
        assertEquals(InviteFriendsActivity.class, started(details));
    }

    @Test
    public void aMemberOpensTheirDetailsWithTheirRebates() {
        Activity details = details();
        details.findViewById(R.id.tv_promote_details_my_members).performClick();
        waitFor(() -> details.findViewById(R.id.lv_my_members) != null
                && ((ListView) details.findViewById(R.id.lv_my_members)).getCount() > 0);
        ListView members = details.findViewById(R.id.lv_my_members);
        // The first member listed is the one opened next.
        assertEquals(List.of("13700000001", "13700000002"), rows(members, R.id.tv_my_members_item_phone));
        shadowOf(members).performItemClick(0);
        Activity member = follow(details);
        assertEquals(OfflineDetailsActivity.class, member.getClass());
        ListView rebates = member.findViewById(R.id.lv_offline_details);
        waitFor(() -> rebates.getCount() > 0);
        assertEquals("李四", text(member, R.id.tv_offline_details_user_name));
        assertEquals("13700000001", text(member, R.id.tv_offline_details_user_id));
        // The total equals the two rebates listed: 17.60 + 6.40 = 24.00.
        assertEquals("24.00元", text(member, R.id.tv_offline_details_total));
        assertEquals(List.of("+17.60元", "+6.40元"), rows(rebates, R.id.tv_offline_details_item_money));
    }

    @Test
    public void rebateDetailsNameTheMemberAndTheirInvitee() {
        Activity details = details();
        details.findViewById(R.id.tv_promote_details_my_members).performClick();
        waitFor(() -> details.findViewById(R.id.ll_my_member_rebates_details) != null);
        details.findViewById(R.id.ll_my_member_rebates_details).performClick();
        Activity all = follow(details);
        ListView list = all.findViewById(R.id.plv_refresh_list);
        waitFor(() -> list.getCount() > 0);
        // Rebates through a direct member and through that member's invitee are listed together,
        // each naming the members with masked numbers.
        assertEquals(List.of("通过李四(137****0001)返利成功", "通过王五(137****0002)返利成功",
                "通过李四(137****0001)的下线赵六(137****0003)返利成功"), rows(list, R.id.tv_offline_details_item_title));
        assertEquals(List.of("+17.60元", "+6.80元", "+6.40元"), rows(list, R.id.tv_offline_details_item_money));
    }

    @Test
    public void inviteShowsTheLinkAsQrCodeAndSharesWithEachMethod() throws Exception {
        login();
        Activity mine = tab(4);
        mine.findViewById(R.id.fl_my_invitation).performClick();
        Activity invite = follow(mine);
        ImageView qr = invite.findViewById(R.id.iv_invite_qr_code);
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        Bitmap bm = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] px = new int[bm.getWidth() * bm.getHeight()];
        // The pixels are copied out so ZXing can decode the QR bitmap as shown.
        bm.getPixels(px, 0, bm.getWidth(), 0, 0, bm.getWidth(), bm.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bm.getWidth(), bm.getHeight(), px)))).getText();
        assertEquals("http://shop.example/User/register/inviter/1/method/1", link);

        // The log is cleared so each share's answer below is the newest entry under its tag.
        ShadowLog.clear();
        int[] buttons = {R.id.ll_invite_friends_wechat, R.id.ll_invite_friends_circle, R.id.ll_invite_friends_sina,
                R.id.ll_invite_friends_qq, R.id.ll_invite_friends_Qzone, R.id.ll_invite_friends_message};
        String methods = "";
        for (int id : buttons) {
            // The toast count is taken before each click, so the wait sees a new toast and not the
            // one before.
            int shown = ShadowToast.shownToastCount();
            invite.findViewById(id).performClick();
            waitFor(() -> ShadowToast.shownToastCount() > shown);
            assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
            String answer = ShadowLog.getLogsForTag("邀请").get(ShadowLog.getLogsForTag("邀请").size() - 1).msg;
            // Each share adds the digit after /method/ in its answer. A message without it would
            // be added whole and fail the check below.
            methods += answer.replaceAll(".*/method/(\\d).*", "$1");
        }
        // One digit per button, in the order the buttons are listed.
        assertEquals("334221", methods);
    }
}
