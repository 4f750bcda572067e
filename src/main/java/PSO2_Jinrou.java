/*
 * Program entry point whose only action is to construct a Jinrou_game.
 */
import exec.Jinrou_game;

public class PSO2_Jinrou {
	public static void main(String[] args){
		new Jinrou_game();
	}
}
