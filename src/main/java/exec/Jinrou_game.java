/*
 * Runs the bookkeeping and announcement text for a werewolf party game. Players and their jobs sit
 * in a PlayerTuple, and unassigned jobs sit in a sorted pool, so any job either belongs to a
 * player or is back in the pool. The day and time-of-day counters advance through moveGame, and
 * the bite and hang results are kept in fields for the morning and night texts. The constructor
 * builds the Gui with this instance, so the window calls back into these methods.
 */
package exec;

import gui.Gui;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

public class Jinrou_game {
	private PlayerTuple players;
	/**
	 * Jobs not yet given to any player, re-sorted after every change.
	 */
	private Vector<String> remainingJobs;
	private Gui gui;
	private int day;
	/**
	 * Index into times, 0 to 3; moveGame wraps it and advances day.
	 */
	private int time;
	public String[] times;
	private String version;
	/**
	 * True when the last bite hit the guarded player, which selects the no-death morning text.
	 */
	private boolean gj;
	private String justBitten;
	private String justHanged;
	
	public String getVersion(){
		return version;
	}
	
	public Jinrou_game(){
		day = 1;
		time = 0;
		times = new String[]{"朝", "昼", "夕", "夜"};
		version = "PSO2人狼ヘルパー0.12α";
		gj = false;
		justBitten = "";
		justHanged = "";
		
		players = new PlayerTuple();
		remainingJobs = new Vector<String>();
		gui = new Gui(this);
		gui.setVisible(true);
	}
	
	public void addPlayer(String name){
		players.addPlayer(name);
	}
	
	/**
	 * The removed player's job goes back into the pool, so the job count is kept.
	 */
	public void removePlayer(int idx){
		String tempJob = players.getJob(idx);
		players.removePlayer(idx);
		if( !tempJob.isEmpty() ){
			addJob(tempJob);
		}
		Collections.sort(remainingJobs);
	}
	
	public String getPlayerJob(int idx){
		return players.getJob(idx);
	}
	
	public void addJob(String jobname){
		remainingJobs.add(jobname);
		Collections.sort(remainingJobs);
	}
	
	public int getNumPlayers(){
		return players.size();
	}
	
	public int getNumJobs(){
		return remainingJobs.size();
	}
	
	/**
	 * Swaps jobs: the new job leaves the pool and the player's previous job, if any, returns to
	 * it. For example, a player holding A set to B leaves the pool as {A} where it was {B}.
	 */
	public void setJob(int idx, String jobname){
		if( getNumPlayers()>0 && getNumJobs()>0 ){
			String tempJob = players.getJob(idx);
			players.setJob(idx, jobname);
			remainingJobs.remove( jobname );
			if( !tempJob.isEmpty() ){
				remainingJobs.add(tempJob);
			}
			Collections.sort(remainingJobs);
		}
	}
	
	public Vector<String> getPlayerNames(){
		return players.getAllNames();
	}
	
	public Vector<String> getAllJobs(){
		return remainingJobs;
	}
	
	public Integer isAlive(int idx){
		return players.getAlive(idx);
	}
	
	/**
	 * Scans every player without stopping early and is true if any living player holds the job.
	 */
	public boolean isJobAlive(String jobName){
		boolean result = false;
		for(int i=0; i<players.size(); i++){
			String tempJob = players.getJob(i);
			if( tempJob.equals(jobName) && players.getAlive(i)==players.ALIVE ){
				result = true;
			}
		}
		return result;
	}
	
	public String getJobFromName(String name){
		int idx = players.getIndex(name);
		return players.getJob(idx);
	}
	
	/**
	 * Joins matching names with ", " and trims the trailing separator, so "X, Y, " becomes "X, Y";
	 * with no match it returns a fixed placeholder word instead.
	 */
	public String getNamesFromJob(String job){
		String result = "";
		for(int i=0; i<getNumPlayers(); i++){
			if( getPlayerJob(i).equals(job) ){
				result += players.getName(i) + ", ";
			}
		}
		if( !result.isEmpty() ){
			result = result.substring(0, result.length()-2);
		}else{
			result = "なし";
		}
		return result;
	}
	
	/**
	 * A bitten werewolf or a guarded target survives; justBitten changes only on a kill.
	 */
	public void bite(String defend, String prey){
		gj = defend.equals(prey);
		int idx = players.getIndex(prey);
		if( !players.getJob(idx).equals("人狼") && !gj ){
			players.setDead(idx, players.BITTEN);
			justBitten = prey;
		}
	}
	
	public void hang(String name){
		int idx = players.getIndex(name);
		players.setDead(idx, players.HANGED);
		justHanged = name;
	}
	
	public void deleteAllJobs(){
		players.deleteAllJobs();
		remainingJobs.removeAllElements();
	}
	
	/**
	 * Fills only players without a job, in shuffled order, and does nothing when there are more
	 * jobs than players.
	 */
	public void setRandomJobs(){
		int numPlayer = players.size();
		int numJobs = remainingJobs.size();
		if( numPlayer<numJobs ){
			return;
		}
		
		ArrayList<Integer> random = new ArrayList<Integer>();
		for(int i=0; i<numPlayer; i++){
			random.add(i);
		}
		Collections.shuffle(random);
		
		// setJob removes the handed-out job from the pool, so get(0) is always the next one; with
		// 5 jobless players and 3 jobs, 3 random players receive jobs.
		for(int i=0; remainingJobs.size()>0 && i<numPlayer; i++){
			if( players.getJob( random.get(i) ).isEmpty() ){
				setJob(random.get(i), remainingJobs.get(0));
			}
		}
	}
	
	public String[][] getAllPlayers(){
		String[][] res = new String[players.size()][4];
		for(int i=0; i<players.size(); i++){
			res[i][0] = (i+1) + "";
			res[i][1] = players.getName(i);
			res[i][2] = players.getJob(i);
			// Any state other than ALIVE or HANGED is shown as bitten.
			res[i][3] = (players.getAlive(i)==players.ALIVE)?"生存":( (players.getAlive(i)==players.HANGED)?"死吊":"死噛" );
		}
		return res;
	}
	
	public String getFormattedDate(){
		return day + "日目　時間：" + times[time];
	}
	
	public int getTime(){
		return time;
	}
	
	/**
	 * Steps through the four times; from day 1 time 3 the next call gives day 2 time 0.
	 */
	public void moveGame(){
		time ++;
		if( time==4 ){
			time=0;
			day ++;
		}
	}
	
	public String getIntroText(int morning, int noon, int dawn, int night){
		String result = "【本日の時間配分　朝" + morning + "分　昼" + noon + "分　夕" + dawn + "分　夜" + night + "分】\n\n【本日の役職は以下の通りです】\n";
		// Lists the still-unassigned pool in Vector.toString form, such as "[a, b]".
		result = result + remainingJobs.toString() + "\n\n";
		result += TemplateText.introText;
		return result;
	}
	
	public String getMorningText(){
		String result = "【朝になりました：死体発見時間】\n\n";
		// A decided game replaces the normal morning announcement.
		String winText = isWin();
		if( !winText.isEmpty() ){
			result += winText;
		}else if( gj ){
			result += "【皆元気な姿で顔を合わせることができましたが、不穏な空気は消えてないようです。】";
		}else{
			result += "【無残に食い散らかされた" + justBitten + "の死体を発見しました。】";
		}
		return result;
	}
	
	/**
	 * Adds the minutes to the current Tokyo time and prints only the minute field, so 10:55 plus
	 * 10 shows "05".
	 */
	public String getNoonText(int minutes){
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
		calendar.add(GregorianCalendar.MINUTE, minutes);
		
		DateFormat format = new SimpleDateFormat("mm");
		String result = "【昼になりました：村人達による議論時間　" + format.format(calendar.getTime()) + "分まで】";
		return result;
	}
	
	public String getDawnText(int minutes){
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
		calendar.add(GregorianCalendar.MINUTE, minutes);
		
		DateFormat format = new SimpleDateFormat("mm");
		String result = "【陽が傾いてきました：夕方の処刑投票時間　" + format.format(calendar.getTime())+ "分まで】";
		return result;
	}
	
	/**
	 * Relies on justHanged naming an existing player, since getJobFromName looks it up to pick the
	 * medium's result line.
	 */
	public String getNightText(int minutes){
		String result = justHanged + "……君の勇姿は忘れない。\n★" + justHanged + "が処刑されました。\n\n";
		
		GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
		calendar.add(GregorianCalendar.MINUTE, minutes);
		DateFormat format = new SimpleDateFormat("mm");
		result += "【夜になりました。役職活動時間　" + format.format(calendar.getTime()) + "分まで】\n\n";
		
		if( !getJobFromName(justHanged).equals("人狼") ){
			result += "【霊媒師→本日処刑された" + justHanged + "さんは真っ白な村人でした】\n\n";
		}else{
			result += "【霊媒師→本日処刑された" + justHanged + "さんは真っ黒な人狼でした】\n\n";
		}
		
		result += "【狩人の護衛先了解しました】\n\n【人狼による噛み先了解しました】";
		
		return result;
	}
	
	/**
	 * Any job other than the werewolf job reads as a white villager.
	 */
	public String getUranaiText(String name){
		String result = "【占い師→貴方が占った結果" + name + "さんは真っ";
		if( getJobFromName(name).equals("人狼") ){
			result += "黒な人狼でした。】";
		}else{
			result += "白な村人でした。】";
		}
		return result;
	}
	
	
	
	/**
	 * Counts living werewolves and everyone else; human==0 is tested first, so a wipe-out of
	 * non-werewolves reports a werewolf win. An empty string means the game continues.
	 */
	private String isWin(){
		int jinrou = 0;
		int human = 0;
		
		int playernums = getPlayerNames().size();
		for(int i=0; i<playernums; i++){
			if( isAlive(i)==players.ALIVE ){
				if( getPlayerJob(i).equals("人狼") ){
					jinrou++;
				}else{
					human++;
				}
			}
		}
		
		if( human==0 ){
			return "【村は全滅してしまいました…。人狼勝利END】\n" + openJobs();
		}else if( jinrou==0 ){
			return "【朝になりました。皆元気な姿で顔を合わせることができました！村人勝利END】\n" + openJobs();
		}else if( human<jinrou ){
			return "【自分の身を守ることができなくなった村人は、人狼によって捕食されてしまいました…。人狼勝利END】\n" + openJobs();
		}else if( human==jinrou ){
			return "【村は全滅してしまいました…。人狼勝利END】\nor\n【互いを信頼できず、意見の纏まらなかった村人達は…その場で殺し合いを始め…人狼共々滅んでしまいました。引き分けEND】\n" + openJobs();
		}
		
		return "";
	}
	
	/**
	 * Single-holder jobs keep the last matching player found; werewolves and madmen are listed in
	 * full.
	 */
	private String openJobs(){
		Vector<String> jinrous = new Vector<String>();
		Vector<String> kyoujins = new Vector<String>();
		String uranai = "";
		String reibai = "";
		String karyudo = "";
		
		for(int i=0; i<players.size(); i++){
			String job = players.getJob(i);
			if( job.equals("人狼") ){
				jinrous.add( players.getName(i) );
			}else if( job.equals("狂人") ){
				kyoujins.add( players.getName(i) );
			}else if( job.equals("占い師") ){
				uranai = players.getName(i);
			}else if( job.equals("霊媒師") ){
				reibai = players.getName(i);
			}else if( job.equals("狩人") ){
				karyudo = players.getName(i);
			}
		}
		
		String result = "【役職公開】\n【";
		if( !uranai.isEmpty() ){
			result += "占い師：" + uranai + "　";
		}
		if( !reibai.isEmpty() ){
			result += "霊媒師：" + reibai + "　";
		}
		if( !karyudo.isEmpty() ){
			result += "狩人：" + karyudo + "　";
		}
		if( kyoujins.size()!=0 ){
			result += "狂人：";
			for(int i=0; i<kyoujins.size(); i++){
				result += kyoujins.get(i) + "、";
			}
			// Drops the final "、" separator after the last name.
			result = result.substring(0, result.length()-1);
			result += "　";
		}
		if( jinrous.size()!=0 ){
			result += "人狼：";
			for(int i=0; i<jinrous.size(); i++){
				result += jinrous.get(i) + "、";
			}
			result = result.substring(0, result.length()-1);
		}
		result += "】";
		return result;
	}
}
