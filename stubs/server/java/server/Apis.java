// Stand-in backend (stands in for the app's server; see Server): the table of the APIs it answers.
package server;

import java.util.HashMap;
import java.util.Map;

/**
 * One row per API: the {@code api=} value of {@code .../handler.aspx} calls, or the path of the other calls
 * (a key ending in "/" takes every path below it). Each area keeps its handlers in its own class.
 */
final class Apis {

	static final Map<String, Api> TABLE = new HashMap<String, Api>();

	static {
		// accounts
		TABLE.put("User.CheckRegist", Accounts::checkRegist);
		TABLE.put("ConfirmCode.Get", Accounts::confirmCodeGet);
		TABLE.put("ConfirmCode.Check", Accounts::confirmCodeCheck);
		TABLE.put("User.Regist", Accounts::regist);
		TABLE.put("User.Login", Accounts::login);
		TABLE.put("User.ThirdLogin", Accounts::thirdLogin);
		TABLE.put("User.Get", Accounts::get);
		TABLE.put("User.Set", Accounts::set);
		TABLE.put("User.SetPWD", Accounts::setPwd);
		// WeChat's and Weibo's web APIs behind their sign-ins
		TABLE.put("/sns/oauth2/access_token", WeChatWeb::accessToken);
		TABLE.put("/sns/userinfo", WeChatWeb::userInfo);
		TABLE.put("/2/users/show.json", WeiboWeb::show);
		// asking and paying for questions, doctors' answers and invitation codes
		TABLE.put("Question.Limit.Check", Questions::limitCheck);
		TABLE.put("Sys.Share.CallBack", Questions::shareCallBack);
		TABLE.put("Question.Set", Questions::set);
		TABLE.put("Question.Pay", Questions::pay);
		TABLE.put("Question.CheckAnswering", Questions::checkAnswering);
		TABLE.put("Question.InviteCode.Check", Questions::inviteCodeCheck);
		TABLE.put("Question.InviteCode.Send", Questions::inviteCodeSend);
		TABLE.put("Answer.Set", Questions::answerSet);
		// balance, pay password, payments and withdrawals
		TABLE.put("Account.Get", Payments::get);
		TABLE.put("Account.CheckInitPayPwd", Payments::checkInitPayPwd);
		TABLE.put("Account.CheckPayPwd", Payments::checkPayPwd);
		TABLE.put("Account.SetPayPwd", Payments::setPayPwd);
		TABLE.put("Account.RechargeApply", Payments::rechargeApply);
		TABLE.put("Account.RechargeCancel", Payments::rechargeCancel);
		TABLE.put("Account.Draw", Payments::draw);
		TABLE.put(Payments.NOTIFY, Payments::notifyPaid);
		// the account's records, coupons and the referral programme
		TABLE.put("Account.GetList", Balance::accountGetList);
		TABLE.put("/Conpon/Conpon/myConponList", Balance::myConponList);
		TABLE.put("/Conpon/Conpon/myConponCount/", Balance::myConponCount);
		TABLE.put("/Conpon/Conpon/myInvitation", Balance::myInvitation);
		TABLE.put("/Conpon/Conpon/myInvitationCount/", Balance::myInvitationCount);
		// chats, conversations, appraisals of answers, push messages
		TABLE.put("Dialog.Send", Chats::dialogSend);
		TABLE.put("User.GetChatHistory", Chats::chatHistory);
		TABLE.put("RelationShip.GetList", Chats::relationshipGetList);
		TABLE.put("RelationShip.Get", Chats::relationshipGet);
		TABLE.put("Answer.Appraise.Set", Chats::appraiseSet);
		TABLE.put("Message.Received", Chats::messageReceived);
		TABLE.put("Answer.Session.Received", Chats::sessionReceived);
		TABLE.put("RelationShip.Set", Chats::relationshipSet);
		TABLE.put("/Client/DoctorReserve/reserveInfo/reserveid/", Chats::reserveInfoInPath);
		// shop: goods, collected goods, orders, delivery addresses
		TABLE.put("Mall.Goods.GetList", Shop::goodsGetList);
		TABLE.put("Mall.Goods.Follow.Check", Shop::followCheck);
		TABLE.put("Mall.Goods.Follow.Set", Shop::followSet);
		TABLE.put("Mall.Goods.Follow.GetList", Shop::followGetList);
		TABLE.put("Mall.Order.PreCheck", Shop::orderPreCheck);
		TABLE.put("Mall.Order.Place", Shop::orderPlace);
		TABLE.put("Mall.Order.GetList", Shop::orderGetList);
		TABLE.put("Mall.Order.Get", Shop::orderGet);
		TABLE.put("Mall.Order.Cancel", Shop::orderCancel);
		TABLE.put("Mall.Order.Sign", Shop::orderSign);
		TABLE.put("Mall.Address.GetList", Shop::addressGetList);
		TABLE.put("Mall.Address.Set", Shop::addressSet);
		TABLE.put("Mall.Address.Del", Shop::addressDel);
		// questions and answers, follows, articles, symptoms' treatments and doctors, the free-consultation day
		TABLE.put("Question.Get", Knowledge::questionGet);
		TABLE.put("Question.GetList", Knowledge::questionGetList);
		TABLE.put("Follow.Check", Knowledge::followCheck);
		TABLE.put("Follow.Set", Knowledge::followSet);
		TABLE.put("Information.GetList", Knowledge::informationGetList);
		TABLE.put("Information.Follow.GetList", Knowledge::informationFollowGetList);
		TABLE.put("Information.Follow.Set", Knowledge::informationFollowSet);
		TABLE.put("/Client/TreatmentProject/kepuProjectList", Knowledge::kepuProjectList);
		TABLE.put("/Client/TreatmentProject/getDoctorInfo", Knowledge::doctorInfo);
		TABLE.put("/Conpon/Conpon/getConpon", Knowledge::entrances);
		TABLE.put("/Admin/Activity/activityList/ajax/", Knowledge::activityList);
		TABLE.put("/Admin/Activity/", Knowledge::activity);
		// treatment projects, their comments, bookings
		TABLE.put("/Client/TreatmentProject/projectList", Treatments::projectList);
		TABLE.put("/Client/TreatmentProject/getDisease", Treatments::getDisease);
		TABLE.put("/Client/TreatmentProject/projectInfo", Treatments::projectInfo);
		TABLE.put("/Client/TreatmentProject/ajaxprojectcommentslist", Treatments::commentsList);
		TABLE.put("/Client/TreatmentProject/projectComments", Treatments::projectComments);
		TABLE.put("/Client/DoctorReserve/reserveCreate", Treatments::reserveCreate);
		TABLE.put("/Client/DoctorReserve/reserveList", Treatments::reserveList);
		TABLE.put("/Client/DoctorReserve/reserveInfo", Treatments::reserveInfo);
		TABLE.put("/Client/DoctorReserve/reserveStatus", Treatments::reserveStatus);
		// the start: splash, main screen, every screen's base, the doctors tab's list
		TABLE.put("/Admin/Index/getHomePagepic", Start::homePagePic);
		TABLE.put("homepagedata.get", Start::homePageData);
		TABLE.put("Sys.GetVer", Start::sysGetVer);
		TABLE.put("RecArea.Get", Start::recAreaGet);
		TABLE.put("Session.Surplus.Check", Start::surplusCheck);
		TABLE.put("/Client/TreatmentProject/doctorList", Start::doctorList);
		// finding doctors, a doctor's page, follows
		TABLE.put("User.GetList", Doctors::userGetList);
		TABLE.put("Counter.Get", Doctors::counterGet);
		TABLE.put("Answer.Appraise.GetList", Doctors::appraiseGetList);
		TABLE.put("/Client/TreatmentProject/ajaxdoctortreatmentproject", Doctors::doctorProjects);
		TABLE.put("Follow.GetList", Doctors::followGetList);
		TABLE.put("Follow.GetFollowersList", Doctors::followersList);
		// the doctor side's answer templates and case records, a hospital's page
		TABLE.put("Temple.Answer.GetList", DoctorSide::templeAnswerGetList);
		TABLE.put("Temple.Answer.Set", DoctorSide::templeAnswerSet);
		TABLE.put("Temple.Answer.Del", DoctorSide::templeAnswerDel);
		TABLE.put("MR.User.GetList", DoctorSide::mrUserGetList);
		TABLE.put("MR.User.Set", DoctorSide::mrUserSet);
		TABLE.put("MR.User.Del", DoctorSide::mrUserDel);
		TABLE.put("MR.User.Regist", DoctorSide::mrUserRegist);
		TABLE.put("MR.Question.Set", DoctorSide::mrQuestionSet);
		TABLE.put("/Client/TreatmentProject/hospitalHomeData", DoctorSide::hospitalHomeData);
		// uploads and config files
		TABLE.put("SYS.UploadPic", Uploads::uploadPic);
		TABLE.put("/mfpic/", Uploads::pic);
		// the same pictures where doctor pages and their share thumbnails read them
		TABLE.put("/pic/", Uploads::pic);
		TABLE.put("/configservice_test/mf/data/", Uploads::config);
	}

	private Apis() {
	}
}
