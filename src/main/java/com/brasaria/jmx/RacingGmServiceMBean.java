package com.brasaria.jmx;

import com.brasaria.logic.enums.CurrencyEnum;
import com.brasaria.logic.model.mail.MailAttach;

import java.util.Date;
import java.util.Map;

/**
 * Standard JMX MBean interface: the implementing class must be named RacingGmService for these
 * methods to be exposed as operations. Remote JMX clients need CurrencyEnum and MailAttach on
 * their classpath, because both are passed as serialized parameters.
 */
public interface RacingGmServiceMBean {
	
	boolean addCurrency(String userId, CurrencyEnum[] currencyType, int[] currencyValue);
	
	/**
	 * Methods come in pairs with and without an N suffix. Where a pair is documented, the N form
	 * acts on offline players.
	 */
	boolean addCurrencyN(String userId, CurrencyEnum[] currencyType, int[] currencyValue);
	
	boolean changeLevel(String userId, int level);
	
	boolean changeLevelN(String userId, int level);
	
	/**
	 * 发送系统邮件
	 * @param userIds 收邮件的人，所有人（用*代替），所有在线（online）,一个人（123）多个人用（,）隔开 123,456,789
	 * @param param 获取邮件标题、内容参数的参数
	 * @param title 邮件标题
	 * @param content 邮件内容
	 * @param attach 邮件附件
	 * @param sendTime 发送时间
	 */
	void sendGmMail(String userIds, Map<String, String[]> param, String title, String content, MailAttach attach, Date sendTime);
	
	/**
	 * 删除系统邮件
	 * @param id
	 */
	void deleteGmMail(long id);
	
	/**
	 * 查询在线用户邮箱
	 * 
	 * @param userId
	 * @return
	 */
	String queryMailbox(String userId);
	
	/**
	 * 查询离线用户邮箱
	 * @param userId
	 * @return
	 */
	String queryMailboxN(String userId);
	
	/**
	 * 查询在线邮件详情
	 * 
	 * @param mailId
	 * @return
	 */
	String queryMail(long mailId);
	
	/**
	 * 发送即时邮件
	 * 
	 * @param userId
	 * @param title
	 * @param content
	 * @param senderName
	 * @param attach
	 */
	boolean sendMail(String userId, String title, String content,
					String senderName, MailAttach attach);
	
	/**
	 * 发送即时邮件
	 * 
	 * @param userId
	 * @param title
	 * @param content
	 * @param senderName
	 * @param attach
	 */
	boolean sendMailN(String userId, String title, String content,
					String senderName, MailAttach attach);
	
	/**
	 * 查询基本信息
	 *
	 * @param userId
	 * @return
	 */
	String queryUserBase(String userId);

	/**
	 * 查询离线玩家基本信息
	 *
	 * @param userId
	 * @return
	 */
	String queryUserBaseN(String userId);

	/**
	 * 查询排行赛影城信息
	 * 
	 * @param userId
	 * @return
	 */
	String queryTours(String userId);
	
	/**
	 * 查询离线玩家排行赛影城信息
	 * 
	 * @param userId
	 * @return
	 */
	String queryToursN(String userId);
	
	/**
	 * 查询排行赛比赛信息
	 * 
	 * @param userId
	 * @param distance
	 * @return
	 */
	String queryMatches(String userId, int distance);
	
	/**
	 * 查询离线玩家排行赛比赛信息
	 * 
	 * @param userId
	 * @param distance
	 * @return
	 */
	String queryMatchesN(String userId, int distance);
	
	/**
	 * 查询好友信息
	 * @param userId
	 * @return
	 */
	String queryFriends(String userId);
	
	/**
	 * 查询离线好友信息
	 * @param userId
	 * @return
	 */
	String queryFriendsN(String userId);
	
	/**
	 * 查询用户信息
	 * 
	 * @param userId
	 * @return
	 */
	String queryUser(String userId);
	
	/**
	 * 查询用户信息
	 * 
	 * @param userId
	 * @return
	 */
	String queryUserN(String userId);
	
	/**
	 * 查询车库信息
	 * 
	 * @param userId
	 * @return
	 */
	String queryCars(String userId);
	
	/**
	 * 查询离线玩家车库信息
	 * 
	 * @param userId
	 * @return
	 */
	String queryCarsN(String userId);
	
	/**
	 * 封号
	 * 
	 * @param userId
	 * @param duration
	 */
	void banUser(String userId, int duration, Date banDate);
	
	/**
	 * 解封
	 * 
	 * @param userId
	 */
	void unbanUser(String userId);

	/**
	 * 禁言
	 * @param userId
	 * @param sec 秒，小于0表示永久封号
	 */
	void timeout(String userId, int sec);
	
}
