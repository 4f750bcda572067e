/*
 * Holds player records as three parallel vectors (name, job, status code) that share one index per
 * player. addPlayer and removePlayer change all three together, so a single index from getIndex
 * reaches every field.
 */
package exec;

import java.util.Vector;

public class PlayerTuple {
	private Vector<String> name;
	private Vector<String> job;
	private Vector<Integer> alive;
	
	/**
	 * Status codes stored in alive; each new player starts as ALIVE.
	 */
	public int ALIVE = 0;
	public int BITTEN = 1;
	public int HANGED = 2;
	
	public PlayerTuple(){
		name = new Vector<String>();
		job = new Vector<String>();
		alive = new Vector<Integer>();
	}
	
	public void addPlayer(String name){
		// Duplicate names are ignored, which keeps names unique and getIndex unambiguous.
		if( !this.name.contains(name) ){
			this.name.add(name);
			job.add("");
			alive.add(ALIVE);
		}
	}
	
	public int getIndex(String name){
		return this.name.indexOf(name);
	}
	
	/**
	 * Removing a player shifts every later player's index down by one.
	 */
	public void removePlayer(int idx){
		this.name.remove(idx);
		this.job.remove(idx);
		this.alive.remove(idx);
	}
	
	public int size(){
		return name.size();
	}
	
	public String getName(int idx){
		return name.get(idx);
	}
	
	public Vector<String> getAllNames(){
		// Returns the internal vector itself, so changes made through it affect this object.
		return name;
	}
	
	public String getJob(int idx){
		return job.get(idx);
	}
	
	public Integer getAlive(int idx){
		return alive.get(idx);
	}
	
	public void setDead(int idx, int code){
		// An out-of-range index, such as the -1 that getIndex returns for an unknown name, is
		// silently ignored.
		if( idx>=0 && idx<alive.size() ){
			alive.set(idx, code);
		}
	}
	
	public void setJob(int idx, String jobname){
		if( idx>=0 && idx<job.size() ){
			job.set(idx, jobname);
		}
	}
	
	public void deleteAllJobs(){
		// Rebuilds the job list with one empty string per name, so it stays the same length as the
		// name list.
		job = new Vector<String>();
		for(int i=0; i<name.size(); i++){
			job.add("");
		}
	}
}
