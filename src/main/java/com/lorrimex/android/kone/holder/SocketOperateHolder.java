/*
 * Builds the text commands for the room's playback system; each method only returns a string and
 * leaves sending it to the caller. Most commands are the AppConfig.MD5 value followed by a command
 * word, some ending in "==>" and an argument. getWifiCode, getRockey6Info, getKtvInfo and
 * getKoneCode build strings without that prefix. The class keeps no state, so one instance can be
 * shared and its methods called in any order.
 */
package com.lorrimex.android.kone.holder;

import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.model.Song.SongEntity;

public class SocketOperateHolder {
	
	/** 获取已点列表 */
	public String getOrderedSongs(){
		// Query commands end in "==>" with nothing after it; that trailing marker is part of the
		// command text.
		return AppConfig.MD5 + "GET_VODLIST==>";
	}
	/** 获取录音列表 */
	public String getLuyinSong(){
		return AppConfig.MD5 + "REC_LIST==>";
	}

	/** 获取点播历史 */
	public String getRecordSongs(){
		return AppConfig.MD5 + "GET_RECLIST==>";
	}
	
	/** 获取已唱列表 */
	public String getBeenSinging(){
		// Unlike the other list queries, this one has no "==>" suffix.
		return AppConfig.MD5 + "GET_PLAYEDLIST";
	}

	/** 重唱 */
	public String replay(){
		return AppConfig.MD5 + "REPEAT";
	}
	
	/** 切歌 */
	public String next(){
		return AppConfig.MD5 + "NEXT==>";
	}
	
	/** 暂停 */
	public String pause(){
		return AppConfig.MD5 + "PAUSE";
	}
	
	/** 续唱 */
	public String play(){
		return AppConfig.MD5 + "PLAY";
	}

	/** 原唱 */
	public String original(){
		return AppConfig.MD5 + "BC";
	}
	
	/** 伴唱 */
	public String accompany(){
		// accompany() sends "YC" and original() sends "BC"; changeAccompanyOriginalSate() toggles
		// with "YCBC".
		return AppConfig.MD5 + "YC";
	}

	/** 音乐音量+ */
	public String increaseMusicVolume() {
		return AppConfig.MD5 + "VOL+";
	}

	/** 音乐音量- */
	public String decreaseMusicVolume() {
		return AppConfig.MD5 + "VOL-";
	}

	/** 麦克风音量+ */
	public String increaseMicVolume() {
		return AppConfig.MD5 + "MIC+";
	}

	/** 麦克风音量- */
	public String decreaseMicVolume() {
		return AppConfig.MD5 + "MIC-";
	}
	/**获取手机连接的无线路由器的密码	 */
	public String getWifiCode(String wifiName) {
		// No AppConfig.MD5 prefix; the name is joined with "#", so "Home" gives
		// "GET_WIFI_CODE#Home".
		return "GET_WIFI_CODE" + "#" + wifiName;
	}
	/**关机（）-无密码	 */
	public String powerOffNoPWD() {
		// Gives the same text as AppConfig.MD5 + "HALT". The password variant below adds "==>" and
		// the password, so "1234" gives the prefix followed by "HALT==>1234".
		return new StringBuffer().append(AppConfig.MD5).append("HALT").toString();
	}
	/**关机（）-有密码	 */
	public String powerOffHavePWD(String POWDER) {
		return new StringBuffer().append(AppConfig.MD5).append("HALT").append("==>").append(POWDER).toString();
	}
	
	/**添加歌曲（点歌）	 */
	public String AddSongToOrderList(SongEntity mSong) {
		// Any exception while reading the song, including a null mSong, is caught and turned into
		// a null return, so callers must check for null before sending.
		try {
			StringBuffer SongDateBuffer = new StringBuffer();
			// Eleven fields in fixed order, tab-separated and ended by a newline, form the
			// command. StringBuffer.append writes a null field as the text "null".
			StringBuffer mSongDateSB = SongDateBuffer.append(AppConfig.MD5)
					.append("ADD==>").append(mSong.getSong_id()).append("\t")
					.append(mSong.getTrack()).append("\t")
					.append(mSong.getTitle()).append("\t")
					.append(mSong.getVolume()).append("\t")
					.append(mSong.getLanguage()).append("\t")
					.append(mSong.getCategory()).append("\t")
					.append(mSong.getNumber()).append("\t")
					.append(mSong.getSinger()).append("\t")
					.append(mSong.getSpell()).append("\t")
					.append(mSong.getClick()).append("\t")
					.append(mSong.getType()).append("\n");
			String orderString = mSongDateSB.toString();
			return orderString;
		} catch (Exception e) {
			return null;
		}
	}
	/**插入歌曲（插入点歌）	 */
	public String InsertSongToOrderList(SongEntity mSong) {
		try {
			StringBuffer SongDateBuffer = new StringBuffer();
			// Same field list and format as AddSongToOrderList, with "INSERT==>" as the command
			// word.
			StringBuffer mSongDateSB = SongDateBuffer.append(AppConfig.MD5)
					.append("INSERT==>").append(mSong.getSong_id()).append("\t")
					.append(mSong.getTrack()).append("\t")
					.append(mSong.getTitle()).append("\t")
					.append(mSong.getVolume()).append("\t")
					.append(mSong.getLanguage()).append("\t")
					.append(mSong.getCategory()).append("\t")
					.append(mSong.getNumber()).append("\t")
					.append(mSong.getSinger()).append("\t")
					.append(mSong.getSpell()).append("\t")
					.append(mSong.getClick()).append("\t")
					.append(mSong.getType()).append("\n");
			String orderString = mSongDateSB.toString();
			return orderString;
		} catch (Exception e) {
			return null;
		}
	}
	/**优先歌曲（优先点歌）	 */
	public String PriortySongToOrderList(SongEntity mSong) {
		
		// Sends only the song id after "PRIORTY==>", with no trailing newline. There is no try
		// block here, so a null mSong throws instead of returning null.
		StringBuffer SongDateBuffer = new StringBuffer();
		StringBuffer mSongDateSB = SongDateBuffer.append(AppConfig.MD5)
				.append("PRIORTY==>").append(mSong.getSong_id());
		String orderString = mSongDateSB.toString();
		return orderString;
	}
	/**删除歌曲（从已点列表中删除某一首歌）	 */
	public String deleteSongFromDemandsList(String songId) {
		// An id of "1024" gives the prefix followed by "DELETE==>1024".
		return AppConfig.MD5 + "DELETE==>" + songId;
	}

	/**	获取当前播放歌曲	 */
	public String getPlaying() {
		return AppConfig.MD5 + "GET_PLAYING==>";
	}

	/**	暂停/续唱	 */
	public String playPause() {
		return AppConfig.MD5 + "ZT";
	}

	/**	获取当前伴唱状态	 */
	public String getAccompanySate() {
		return AppConfig.MD5 + "GET_ACCOMPANY==>";
	}

	/**	原唱/伴唱切换	 */
	public String changeAccompanyOriginalSate() {
		return AppConfig.MD5 + "YCBC";
	}

	/**	鼓掌	 */
	public String clap() {
		// clap, whistle, like and disLike return the same strings as Guzhang, Koushao, Huanhu and
		// Daocai further down.
		return AppConfig.MD5 + "GZ";
	}

	/**	口哨	 */
	public String whistle() {
		return AppConfig.MD5 + "KS";
	}

	/** 欢呼 */
	public String like() {
		return AppConfig.MD5 + "HH";
	}

	/**	倒彩	 */
	public String disLike() {
		return AppConfig.MD5 + "DC";
	}
	public String message(String mes) {
		// The message text follows "0013#" unchanged.
		return AppConfig.MD5 + "0013#" + mes;
	}

	public String getRockey6Info(String ClientID) {
		// The client id comes first and the command last, with no AppConfig.MD5 prefix; getKtvInfo
		// follows the same pattern.
		return ClientID + "#" + "GET_ROCKEY6_INFO";
	}

	public String getKtvInfo(String ClientID) {
		return ClientID + "#" + "GET_KTV_INFO";
	}


	public String getKoneCode() {
		// Unprefixed form of the command; getKongCode returns the same word with AppConfig.MD5 in
		// front.
		return "GET_KONE_CODE";
	}
	public String getKongCode(){
		 return AppConfig.MD5 + "GET_KONE_CODE";
	}
	/**刷新曲库	 */
	public String refreshDatabase() {
		return AppConfig.MD5 + "REFRESH_DATABASE";
	}

	
	/** 退出KTV */
	public String exit() {
		return AppConfig.MD5 + "TOM_EXIT";
	}

	/** 呼叫服务 */
	public String callServer() {
		return AppConfig.MD5 + "SERVICE_ON";
	}

	/** 取消服务 */
	public String closeServer() {
		return AppConfig.MD5 + "SERVICE_OFF";
	}

	/** 获取服务状态 */
	public String getServerStatus() {
		return AppConfig.MD5 + "GET_SERVICE_STATUS";
	}

	/** 灯光_柔和 */
	public String lightSoft() {
		return AppConfig.MD5 + "NET_RH";
	}

	/** 灯光_明亮 */
	public String lightBright() {
		return AppConfig.MD5 + "NET_ML";
	}

	/** 灯光_高光 */
	public String lightHigh() {
		return AppConfig.MD5 + "NET_DG";
	}

	/** 灯光_动律 */
	public String lightMotion() {
		return AppConfig.MD5 + "NET_RQ";
	}

	/** 关闭全部灯光 */
	public String lightAllOFF() {
		return AppConfig.MD5 + "V5_LIGHT_OFF";
	}

	/** 开启全部灯光 */
	public String lightAllOn() {
		return AppConfig.MD5 + "V5_LIGHT_ON";
	}

	/** 查询Kone版本 */
	public String getServerVersion() {
		return AppConfig.MD5 + "GET_VERSION";
	}

	/** 播放  **/
	public String getPalyMovieMsg(String content) {
		// Uses the same "ADD==>" head and newline ending as AddSongToOrderList, but with the
		// caller's content in place of the song fields; getPalyInssertMovieMsg does the same with
		// "INSERT==>".
		return AppConfig.MD5 + "ADD==>" + content + "\n";
	}

	/** 插入播放  **/
	public String getPalyInssertMovieMsg(String content) {
		return AppConfig.MD5 + "INSERT==>" + content + "\n";
	}

	/** 获取视频时长 **/
	public String getMovieLengthMsg() {
		return AppConfig.MD5 + "GET_MOVIE_LENGTH";
	}

	/** 获取视频进度 **/
	public String getMovieProgressMsg() {
		return AppConfig.MD5 + "GET_MOVIE_PROGRESS";
	}

	/** 播放视频进度 **/
	public String getSeekMovieMsg(String progress) {
		// The progress string is appended after "SEEK_" as given, so "120" gives "SEEK_120".
		return AppConfig.MD5 + "SEEK_" + progress;
	}

	/** 音响音效 -- 专业 **/
	public String setControlMajor() {
		return AppConfig.MD5 + "V5_YX_PRO";
	}

	/** 音响音效 -- 流行 **/
	public String setControlPopular() {
		return AppConfig.MD5 + "V5_YX_POP";
	}

	/** 音响音效 -- 抒情 **/
	public String setControlLyric() {
		return AppConfig.MD5 + "V5_YX_SOFT";
	}

	/** 音响音效 -- 摇滚 **/
	public String setControlRock() {
		return AppConfig.MD5 + "V5_YX_ROCK";
	}

	/** 音响音效 -- 原音 **/
	public String setControlSir() {
		return AppConfig.MD5 + "V5_YX_JZ";
	}

	/** 音响音效 -- 会议 **/
	public String setControlMeeting() {
		return AppConfig.MD5 + "V5_YX_MEET";
	}

	/** 控制系统 -- 清扫 **/
	public String setControlClean() {
		return AppConfig.MD5 + "V5_SERVER_CLEAN";
	}

	/** 控制系统 -- 结帐 **/
	public String setControlCheckout() {
		return AppConfig.MD5 + "V5_SERVER_PAY";
	}

	/** 控制系统 -- 调音 **/
	public String setControlTuner() {
		return AppConfig.MD5 + "V5_SERVER_TY";
	}

	/** 控制系统 -- 其他 **/
	public String setControlOther() {
		return AppConfig.MD5 + "V5_SERVER_OTHER";
	}

	/** 控制系统 -- 静音 **/
	public String setControlMute() {
		return AppConfig.MD5 + "V5_SOUND_S_MUTE";
	}

	/** 播放时间 -- 快退 **/
	public String setPlayBack() {
		return AppConfig.MD5 + "V5_SEEK_BACK";
	}

	/** 播放时间 -- 快进 **/
	public String setPlayForwd() {
		return AppConfig.MD5 + "V5_SEEK_FORWD";
	}

	/** 影片降调 **/
	public String setSongUpset() {
		return AppConfig.MD5 + "V5_YD_LIST_DL";
	}

	/** 酒店返馈 -- 鼓掌 **/
	public String Guzhang() {
		return AppConfig.MD5 + "GZ";
	}

	/** 酒店返馈 -- 欢呼 **/
	public String Huanhu() {
		return AppConfig.MD5 + "HH";
	}

	/** 酒店返馈 -- 倒彩 **/
	public String Daocai() {
		return AppConfig.MD5 + "DC";
	}

	/** 酒店返馈 -- 口哨 **/
	public String Koushao() {
		return AppConfig.MD5 + "KS";
	}

	/** 酒店返馈 -- 点赞 **/
	public String Dianzan() {
		return AppConfig.MD5 + "V5_DZ";
	}

	/** 酒店返馈 -- 太累人了 **/
	public String Taileirenliao() {
		return AppConfig.MD5 + "V5_TLRL";
	}

	/** 酒店返馈 -- yoyoyo **/
	public String Yoyoyo() {
		return AppConfig.MD5 + "V5_YYY";
	}

	/** 酒店返馈 -- 生日快乐 **/
	public String Shengrikuaile() {
		return AppConfig.MD5 + "V5_SRKL";
	}

	/** 已点列表 **/
	public String getAloneYidianPlayingList() {
		// H5S commands use "#" as a separator and keep a trailing "#" even with no argument;
		// DeleteDownload puts the id after it.
		return AppConfig.MD5 + "H5S#getPlayingList#";
	}

	/** 已唱列表 **/
	public String getAloneYichangPlayingList() {
		return AppConfig.MD5 + "H5S#getYiChangList#";
	}

	/** 删除正在下载的歌 **/
	public String DeleteDownload(String id){
		return AppConfig.MD5 + "H5S#DELETE_DOWNLOADING_SONG#" + id;
	}

	/** 切换字幕 **/
	public String  changeSubtitle(){
		return  AppConfig.MD5 + "EXC_SUBTITLES";
	}

	/** 切换声轨 **/
	public String  changeTrack(){
		return AppConfig.MD5 + "EXC_SOUNDTRACKS";
	}
}
