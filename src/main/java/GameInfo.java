/**
 * Holds one game's title, description, price and unlocked flag, plus win, loss, draw, point and
 * bonus tallies that start at zero and are replaced together by setStats.
 */
public final class GameInfo {

    /* public */
    public int price;
    public String description;
    public String title;
    
    public boolean unlocked = false;
    
    /* stats */
    public int wins = 0;
    public int losses = 0;
    public int draws = 0;
    public int points = 0;
    public int bonus = 0;

    /** constructor */
    public GameInfo(String title, String description, int price, boolean unlocked) {

        // public vars
        this.title = title;
        this.description = description;
        this.price = price;

        this.unlocked = unlocked;
    }
    
    /**
     * Points comes first here, before wins; each value overwrites its field rather than adding to
     * it.
     */
    public final void setStats(int points, int wins, int losses, int draws, int bonus) {
        this.wins = wins;
        this.losses = losses;
        this.draws = draws;
        this.points = points;
        this.bonus = bonus;
    }
}
