/*
 * Runs a two-player arena minigame for a Bukkit server, with all shared state kept in YAML files
 * under plugins/melriTix. The `fs` command lets admins save three locations (lobby, arena spawn,
 * leave spawn) into lobby.yml and lets players join or leave. Each join or leave updates
 * playing.yml, which maps each player name to "yes" or "no" and holds a "count" and the slots
 * "player1" and "player2". When the second player joins, a repeating task counts down, moves both
 * players to the spawn and hands each an enchanted raw fish. The event handlers read the same
 * "yes" flags to grant fish powers, lock the held slot, and end the match when a player falls
 * below the world or quits.
 */
package melriTix;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * The plugin is its own event listener, so the YAML fields below are shared by the command code,
 * the countdown task and every handler.
 */
public class Main extends JavaPlugin implements Listener {

    public static final Logger log = Logger.getLogger("Minecraft");
    
    /**
     * An empty stack used to clear a player's hand when a match ends.
     */
    ItemStack air = new ItemStack (Material.AIR);
    
//Files
    File folder = new File("plugins/melriTix/");
    
    /**
     * lobby.yml holds three positions as doubles plus a world name, under the key groups
     * x/y/z/world (lobby), sx/sy/sz/sworld (arena spawn) and lx/ly/lz/lworld (leave spawn).
     */
    File filelobby = new File("plugins/melriTix/lobby.yml");
    /**
     * These configurations are loaded when the plugin object is built, before onEnable runs, so a
     * file that does not exist yet loads as an empty configuration.
     */
    YamlConfiguration lobby = YamlConfiguration.loadConfiguration(filelobby);
    
    /**
     * playing.yml is the match state: a player name maps to "yes" or "no", "count" is the number
     * of joined players, and "player1" and "player2" hold names, or "no" once a slot is freed.
     */
    File fileplaying = new File("plugins/melriTix/playing.yml");
    YamlConfiguration playing = YamlConfiguration.loadConfiguration(fileplaying);
    
    File fileconfig = new File("plugins/melriTix/config.yml");
    YamlConfiguration config = YamlConfiguration.loadConfiguration(fileconfig);
    
    /**
     * messages.yml supplies the text that makeMessage looks up by key, including the "prefix"
     * placed before every message.
     */
    File filemessages = new File("plugins/melriTix/messages.yml");
    YamlConfiguration messages = YamlConfiguration.loadConfiguration(filemessages);

//Variables
//Constant variables
    int maxplayers = 2;
//Temp players
    Player player1;
    /**
     * Set only when the arena fills and the countdown starts. The slot loops below run over only
     * player1 and player2, so raising maxplayers alone would not add more slots.
     */
    Player player2;
    
    /**
     * Creates the folder and default files on first start, and always starts with an empty
     * playing.yml.
     */
    @Override
    public void onEnable(){
        // Any IOException from creating or saving a file skips the remaining steps, so a failure
        // on one file can leave the later files uncreated.
        try {
            getServer().getPluginManager().registerEvents(this, this);
            
            //Creo la cartella
            if(!folder.exists()){
                folder.mkdir();
            }
            
            //Creo il file di configurazione
            if(!fileconfig.exists()){
                fileconfig.createNewFile();
                
                // Defaults are written only when config.yml is missing, so values an admin has
                // edited are never overwritten.
                config.set("xplevels_in_start", 5);
                config.set("use_title_countdown", true);
                config.set("ads_url", "http://host.example/ads/index.php");
                config.save(fileconfig);
            }
            
            //Creo il file messaggi
            if(!filemessages.exists()){
                filemessages.createNewFile();

                // Every key used by makeMessage must exist here. The placeholder tokens %players%,
                // %seconds% and %winner% are the exact strings the calls below replace.
                messages.set("prefix", "fs >> ");
                messages.set("setlobby", "Lobby set message");
                messages.set("setspawn", "Spawn set message");
                messages.set("setspawnleave", "Leave spawn set message");
                messages.set("count", "Players in arena %players%");
                messages.set("countdown", "Countdown %seconds%");
                messages.set("canceled", "Canceled the starting of the game");
                messages.set("full-arena", "Arena is full");
                messages.set("already-in-arena", "You are playing");
                messages.set("leave-error-when-arena-started", "You cannot leave!");
                messages.set("leave-without-join", "You can't leave because you aren't playing!");
                messages.set("message-win", "The winner is %winner%");
                messages.set("no-permission", "No have permissions!");

                messages.save(filemessages);
            }
            
            //Creo il file lobby
            if(!filelobby.exists()){
                filelobby.createNewFile();
            }
            
            // lobby.yml exists by this point, so the old playing.yml is deleted and recreated on
            // every enable. No player stays marked as playing after a restart.
            if(filelobby.exists()){
                fileplaying.delete();
            }
            
            fileplaying.createNewFile();
            // The playing field was loaded from the old file when the object was built, so it is
            // reloaded from the new empty file.
            playing = YamlConfiguration.loadConfiguration(fileplaying);
        } catch (IOException ex) {
            System.out.println("§cError creating the files");
            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
        }
       
    }
    
    /**
     * Handles `/fs <sub>` with exactly one argument. Admin subcommands and user subcommands are
     * checked in two separate blocks, so each one is tested against its own permission.
     */
    @SuppressWarnings("ConvertToStringSwitch")
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        //Comandi
        //If=MelriTix
        if(label.equals("fs")){
            // Player locations and teleports are needed, so the console and command blocks are
            // refused.
            if(!(sender instanceof Player)){
                sender.sendMessage("§cOnly players can use this command!");
                return true;
            }
            Player player = (Player) sender;
            //Controllo argomenti
            //Con 1 arg
            if(args.length == 1){
                
                // setlobby, setspawn and setleavespawn copy the sender's current coordinates and
                // world name into the matching key group and save lobby.yml right away.
                if(player.hasPermission("melritix.admin")){

                    //setlobby
                    if(args[0].equals("setlobby")){
                        //Piazzo la lobby
                        lobby.set("x", player.getLocation().getX());
                        lobby.set("y", player.getLocation().getY());
                        lobby.set("z", player.getLocation().getZ());
                        lobby.set("world", player.getLocation().getWorld().getName());
                        
                        try {
                            lobby.save(filelobby);
                            player.sendMessage(makeMessage("setlobby", null, null));
                        } catch (IOException ex) {
                            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }

                    //Setspawn
                    if(args[0].equals("setspawn")){
                        //Piazzo lo spawn
                        lobby.set("sx", player.getLocation().getX());
                        lobby.set("sy", player.getLocation().getY());
                        lobby.set("sz", player.getLocation().getZ());
                        lobby.set("sworld", player.getLocation().getWorld().getName());
                        try {
                            lobby.save(filelobby);
                            player.sendMessage(makeMessage("setspawn", null, null));
                        } catch (IOException ex) {
                            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    
                    //setleavespawn
                    if(args[0].equals("setleavespawn")){
                        //Piazzo lo spawn di uscita
                        lobby.set("lx", player.getLocation().getX());
                        lobby.set("ly", player.getLocation().getY());
                        lobby.set("lz", player.getLocation().getZ());
                        lobby.set("lworld", player.getLocation().getWorld().getName());
                        try {
                            lobby.save(filelobby);
                            player.sendMessage(makeMessage("setspawnleave", null, null));
                        } catch (IOException ex) {
                            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                } else if(args[0].equals("setlobby") || args[0].equals("setspawn") || args[0].equals("setleavespawn")){
                    // The no-permission reply is sent only for the admin subcommand names. Without
                    // the permission, any other argument falls through to the user block.
                    player.sendMessage(makeMessage("no-permission", null, null));
                }
                
                // join and leave need melritix.user. An unrecognised argument from a permitted
                // player gets no reply.
                if(player.hasPermission("melritix.user")){
               
                    //join
                    if(args[0].equals("join")){
                        //Controllo se è già in una arena
                        if(("no".equals(playing.getString(player.getName()))) || (playing.getString(player.getName()) == null) ){
                            //Controllo se sono al massimo
                            if(playing.getInt("count") < maxplayers){
                                //Teletrasporto the player in lobby
                                //Prendo l'arena della lobby e teletrasporto il giocatore
                                try{       
                                    // The world names are looked up on every join. Both locations
                                    // are rebuilt from lobby.yml each time, so a later setlobby or
                                    // setspawn takes effect without a restart.
                                    World world = getServer().getWorld(lobby.getString("world"));
                                    World sworld = getServer().getWorld(lobby.getString("sworld"));

                                    Location lobbyloc = new Location(world, lobby.getDouble("x"), lobby.getDouble("y"), lobby.getDouble("z"));
                                    // Declared final because the countdown task created below
                                    // captures it.
                                    final Location sloc = new Location(sworld, lobby.getDouble("sx"), lobby.getDouble("sy"), lobby.getDouble("sz"));

                                    player.teleport(lobbyloc);

                                    // The order matters: the flag is set first, then count is
                                    // raised, then the new count names the free slot. For example,
                                    // a second join raises count from 1 to 2 and stores the name
                                    // under "player2".
                                    playing.set(player.getName(), "yes");
                                    playing.set("count", playing.getInt("count") + 1);
                                    playing.set("player" + playing.getString("count"), player.getName());
                                    // Broadcast to the whole server, not just the arena. The file
                                    // is saved after the broadcast, still inside the try, so a
                                    // failed save is only logged.
                                    getServer().broadcastMessage(makeMessage("count", "%players%", playing.getString("count")));
                                    playing.save(fileplaying);

                                    // Reaching the maximum starts the match. Both slot names are
                                    // resolved to online players at this moment.
                                    if(playing.getInt("count") == maxplayers){
                                        player1 = getServer().getPlayer(playing.getString("player1"));
                                        player2 = getServer().getPlayer(playing.getString("player2"));

                                        // Runs every 20 ticks, about once a second. i starts at
                                        // 10: at i == 5 the players go to the spawn, at i == 0
                                        // they get the fish, and the task is cancelled on the run
                                        // where i is -1.
                                        new BukkitRunnable(){
                                            private int i = 10;
                                            @Override
                                            public void run(){

                                                //Text countdown
                                                if(!config.getBoolean("use_title_countdown")){
                                                    getServer().broadcastMessage(makeMessage("countdown", "%seconds%", Integer.toString(i)));    
                                                }
                                                //Title countdown
                                                else{
                                                    // The title view skips i == -1, so the final run
                                                    // shows nothing. The text view has no such check and
                                                    // broadcasts that value.
                                                    if(i != -1){
                                                        //1
                                                        getServer().dispatchCommand(getServer().getConsoleSender(), "title " + player1.getName() + " title §a" + i);
                                                        //2
                                                        getServer().dispatchCommand(getServer().getConsoleSender(), "title " + player2.getName() + " title §a" + i);
                                                    }
                                                }

                                                // cancel only stops later runs, so the rest of this
                                                // run still executes and i is still decremented.
                                                if(i < 0){
                                                    cancel();
                                                }
                                                // If someone leaves or quits before the timer ends,
                                                // count drops below the maximum and the countdown
                                                // stops with a broadcast.
                                                if(playing.getInt("count") != maxplayers){
                                                    getServer().broadcastMessage(makeMessage("canceled", null, null));
                                                    // Because the rest of run still executes, i goes
                                                    // from 10 to 9 here and none of the i == 5 or i == 0
                                                    // steps fire on this last run.
                                                    i = 10;
                                                    cancel();
                                                }
                                                //Spawn players
                                                if(i == 5){
                                                    //1
                                                    player1.teleport(sloc);
                                                    // Experience levels are the currency for fish
                                                    // right-clicks in onRightClick, so this config value
                                                    // sets how many boosts each player starts with.
                                                    player1.giveExpLevels(config.getInt("xplevels_in_start"));
                                                    //2
                                                    player2.teleport(sloc);
                                                    player2.giveExpLevels(config.getInt("xplevels_in_start"));
                                                }

                                                //Give fishes
                                                if(i==0){

                                                    ItemStack fish = new ItemStack(Material.RAW_FISH);
                                                    // addUnsafeEnchantment is used because Knockback
                                                    // does not normally apply to a fish. The same item
                                                    // is built again in playerFoodConsume.
                                                    fish.addUnsafeEnchantment(Enchantment.KNOCKBACK, 2);

                                                    //1
                                                    player1 = getServer().getPlayer(playing.getString("player1"));
                                                    player1.setItemInHand(fish);
                                                    //2
                                                    player2 = getServer().getPlayer(playing.getString("player2"));
                                                    player2.setItemInHand(fish);
                                                }
                                                i--;
                                            }
                                        }.runTaskTimer(this, 0, 20);
                                    }
                                }catch (IOException ex){
                                    Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            }else{
                                // count has already reached maxplayers, so the player is not
                                // moved.
                                player.sendMessage(makeMessage("full-arena", null, null));
                            }

                        } else {
                            // A "yes" flag means the player has already joined.
                            player.sendMessage(makeMessage("already-in-arena", null, null));
                        }
                    }
                    //leave
                    if(args[0].equals("leave")){
                        //Controllo se è già in una arena
                        if("yes".equals(playing.getString(player.getName()))){

                            //Teletrasporto the player in leave spawn
                            //Prendo l'arena della lobby e teletrasporto il giocatore
                            World lworld = getServer().getWorld(lobby.getString("lworld"));

                            // The leave location is built before the checks, but the player is
                            // teleported only after a successful save.
                            Location leaveloc = new Location(lworld, lobby.getDouble("lx"), lobby.getDouble("ly"), lobby.getDouble("lz"));
                            // Slot counter for the loop below, which checks "player1" and then
                            // "player2".
                            int a = 1;

                            //Controllo se sono al massimo
                            if(playing.getInt("count") < maxplayers){
                                try {
                                    // Leaving is allowed only while count is under the maximum,
                                    // before a countdown has started. For example, one waiting
                                    // player with count 1 leaves, count becomes 0, and "player1"
                                    // becomes "no".
                                    playing.set(player.getName(), "no");
                                    playing.set("count", playing.getInt("count") - 1);
                                    // Frees whichever slot holds this player's name. The null
                                    // check covers slots that were never filled.
                                    while(a == 1 || a == 2){
                                        if((playing.getString("player" + a)!= null) && playing.getString("player" + a).equals(player.getName())){
                                            playing.set("player" + a, "no");
                                        }
                                        a++;
                                    }

                                    // Shows the new, lower count to everyone, the same as a join
                                    // does.
                                    getServer().broadcastMessage(makeMessage("count", "%players%", playing.getString("count")));
                                    playing.save(fileplaying);
                                    player.teleport(leaveloc);
                                } catch (IOException ex){
                                    Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                                }
                            } else {
                                // Once the arena is full the player cannot leave by command.
                                // Falling out or quitting goes through the handlers below instead.
                                player.sendMessage(makeMessage("leave-error-when-arena-started", null, null));
                            }
                        } else {
                            // No "yes" flag in playing.yml, so there is nothing to leave.
                            player.sendMessage(makeMessage("leave-without-join", null, null));
                        }
                    }
                } else if(args[0].equals("join") || args[0].equals("leave")){
                    player.sendMessage(makeMessage("no-permission", null, null));
                }
            }else{
                //Bad usage
                player.sendMessage("§cBad usage!");
            }
        }
        // Always returns true, so Bukkit never prints the command's usage text, even for the
        // bad-usage case.
        return true;
    }
    
    /**
     * After an arena player eats an item, a fresh Knockback fish is placed in hand so the weapon
     * is never used up.
     */
    @EventHandler
    public void playerFoodConsume(PlayerItemConsumeEvent e){
        if("yes".equals(playing.getString(e.getPlayer().getName()))){
        
            ItemStack fish = new ItemStack(Material.RAW_FISH);
            fish.addUnsafeEnchantment(Enchantment.KNOCKBACK, 2);
            e.getPlayer().setItemInHand(fish);
        }
    }
    
    /**
     * A right-click with the fish in the air or on a block spends one experience level for a short
     * boost.
     */
    @EventHandler
    public void onRightClick(PlayerInteractEvent e){
        // Only continues when the hand holds something, and only for players flagged "yes" who
        // hold a raw fish.
        if(e.getPlayer().getItemInHand().getType() != Material.AIR){
            if(e.getItem().getType() == Material.RAW_FISH && "yes".equals(playing.getString(e.getPlayer().getName()))){
                if(e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK){
                    System.out.println(e.getPlayer().getLevel());
                    // At zero levels the click does nothing, so the levels given at the
                    // countdown's i == 5 step cap the number of boosts.
                    if(e.getPlayer().getLevel() >= 1){
                        // 20 ticks is about one second. Amplifier 1 is Speed II, and the jump
                        // effect below with amplifier 3 is Jump Boost IV.
                        PotionEffect potionEffect = new PotionEffect(PotionEffectType.SPEED, 20, 1);
                        e.getPlayer().addPotionEffect(potionEffect);
                        
                        potionEffect = new PotionEffect(PotionEffectType.JUMP, 20, 3);
                        e.getPlayer().addPotionEffect(potionEffect);

                        // The level is lowered directly. The experience progress within the level
                        // is left unchanged.
                        e.getPlayer().setLevel(e.getPlayer().getLevel() - 1);

                    }
                }
            }
        }
    }

    /**
     * Ends the match when a player in a slot moves to Y -1 or lower, below the world floor. The
     * other slot's player is declared the winner.
     */
    @SuppressWarnings({"deprecation", "UseOfObsoleteCollectionType"})
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e){
        Player player = e.getPlayer();    
        // Slot index for the loop, which checks "player1" and then "player2".
        int a=1;

        while(a==1 || a==2){

            if((playing.getString("player" + a)!= null) && playing.getString("player" + a).equals(player.getName())){
                // This runs on every move event, but the lookups and teleports only happen once
                // the player is in a slot and below the threshold.
                if(player.getLocation().getY() <= -1){
                    World lworld = getServer().getWorld(lobby.getString("lworld"));
                    Location leaveloc = new Location(lworld, lobby.getDouble("lx"), lobby.getDouble("ly"), lobby.getDouble("lz"));
                    player.teleport(leaveloc);
                    try {
                        playing.set(player.getName(), "no");
                        // count is lowered for the faller first. If that leaves 0, the faller was
                        // alone and only the faller's slot is cleared.
                        playing.set("count", playing.getInt("count") - 1);
                        //Alone in the arena: no one to win
                        if(playing.getInt("count") == 0){
                            // With count 0 there is no opponent to award, so no win message is
                            // sent.
                            playing.set("player" + a, "no");
                        }else if(playing.getString("player" + a).equals(player.getName())){
                            // Otherwise the other slot wins: if the faller was player1 the winner
                            // is player2, and the reverse. For example, with count 2, player1
                            // falls, count becomes 1, player2 is sent to the leave spawn, count
                            // becomes 0, and both slots end as "no".
                            playing.set("player" + a, "no");
                            Player p;
                            if(a==1){
                                p = getServer().getPlayer(playing.getString("player2"));
                                p.teleport(leaveloc);
                                playing.set(p.getName(), "no");
                                // The winner is also marked "no" and removed from the count, which
                                // leaves the arena empty for the next join.
                                playing.set("count", playing.getInt("count") - 1);
                                
                                getServer().broadcastMessage(makeMessage("message-win", "%winner%", playing.getString("player2")));
                                
                                playing.set("player2", "no");
                            }else{
                                p = getServer().getPlayer(playing.getString("player1"));
                                p.teleport(leaveloc);
                                playing.set(p.getName(), "no");
                                playing.set("count", playing.getInt("count") - 1);
                                
                                getServer().broadcastMessage(makeMessage("message-win", "%winner%", playing.getString("player1")));
                                
                                playing.set("player1", "no");
                            }
                            // Both players lose the fish and their levels, so no boosts carry over
                            // outside the arena.
                            player.setItemInHand(air);
                            player.setLevel(0);
                            p.setItemInHand(air);
                            p.setLevel(0);
                        }
                        


                        // One save covers every change above. The advert that follows is sent only
                        // when the save succeeds.
                        playing.save(fileplaying);

                        //Show the ad off the main thread, so a slow host does not stall the server
                        new BukkitRunnable(){ @Override public void run(){ try{
                        // This task runs off the main server thread. It fetches the text at
                        // config's ads_url and sends it to the faller between two rule lines.
                        player.sendMessage("§2§m§l=============================================");
                        player.sendMessage("");
                        // An unreachable URL or read error is caught below and logged. The closing
                        // lines after the read are then not sent.
                        URL url = new URL(config.getString("ads_url"));
                        try(BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))){
                        
                        String inputLine;
                        boolean analitics = false;
                        // Show the remote lines until the hosting's analytics marker
                        while ((inputLine = in.readLine()) != null && !analitics){
                            // Lines are sent until this fixed marker line. The marker is not
                            // shown, and the loop ends on the next read because the flag is
                            // checked after readLine.
                            if("<!-- Hosting24 Analytics Code -->".equals(inputLine)){
                                analitics = true;
                                continue;
                            }
                            player.sendMessage(inputLine);
                        }
                        }
                        
                        player.sendMessage("");
                        player.sendMessage("");
                        player.sendMessage("");
                        player.sendMessage("§dThe next arena will be started soon!");
                        player.sendMessage("");
                        player.sendMessage("§2§m§l=============================================");
                        }catch (IOException ex){
                            Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                        }}}.runTaskAsynchronously(this);
                    } catch (IOException ex){
                        Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
            // Both slots are always checked, even after a match has been decided in slot 1.
            a++;
        }
    }
    
    /**
     * Cancelling hotbar changes for arena players keeps the fish in the selected slot for the
     * whole match.
     */
    @EventHandler
    public void PlayerChangeInHand(PlayerItemHeldEvent e){
        if("yes".equals(playing.getString(e.getPlayer().getName()))){
            e.setCancelled(true);
        }
    }
    
    /**
     * Treats quitting like falling out: a quitting player in a slot forfeits and the other slot
     * wins.
     */
    @SuppressWarnings({"deprecation", "UseOfObsoleteCollectionType"})
    @EventHandler
    public void PlayerLeaveServer(PlayerQuitEvent e){
        Player player = e.getPlayer();    
        int a=1;

        while(a==1 || a==2){

            // Only players named in a slot are handled, so a player who joined but later freed
            // their slot is ignored.
            if((playing.getString("player" + a)!= null) && playing.getString("player" + a).equals(player.getName())){

                World lworld = getServer().getWorld(lobby.getString("lworld"));

                Location leaveloc = new Location(lworld, lobby.getDouble("lx"), lobby.getDouble("ly"), lobby.getDouble("lz"));
                // The quitting player is sent to the leave spawn first, so they are not left in
                // the arena.
                player.teleport(leaveloc);
                try {
                    playing.set(player.getName(), "no");
                    playing.set("count", playing.getInt("count") - 1);
                    //Alone in the arena: no one to win
                    if(playing.getInt("count") == 0){
                        // A lone waiting player quitting simply frees their slot. count drops, and
                        // no win message is sent.
                        playing.set("player" + a, "no");
                    }else if(playing.getString("player" + a).equals(player.getName())){
                        // Same winner logic as onPlayerMove: the slot other than a wins, is
                        // teleported out and marked "no", and count is lowered a second time.
                        playing.set("player" + a, "no");
                        Player p;
                        if(a==1){
                            p = getServer().getPlayer(playing.getString("player2"));
                            p.teleport(leaveloc);
                            playing.set(p.getName(), "no");
                            playing.set("count", playing.getInt("count") - 1);
                            
                            getServer().broadcastMessage(makeMessage("message-win", "%winner%", playing.getString("player2")));
                            playing.set("player2", "no");
                        }else{
                            p = getServer().getPlayer(playing.getString("player1"));
                            p.teleport(leaveloc);
                            playing.set(p.getName(), "no");
                            playing.set("count", playing.getInt("count") - 1);
                            
                            getServer().broadcastMessage(makeMessage("message-win", "%winner%", playing.getString("player1")));
                            
                            playing.set("player1", "no");
                        }
                        player.setItemInHand(air);
                        player.setLevel(0);
                        p.setItemInHand(air);
                        p.setLevel(0);
                    }
                    // The result is saved even when only the lone-player branch ran. Unlike a
                    // fall, a quit sends no advert.
                    playing.save(fileplaying);
                } catch (IOException ex){
                    Logger.getLogger(Main.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            a++;
        }
        
    }
    
    /**
     * Looks up message by key in messages.yml. If placeholder is given, that token is replaced
     * with placeholder_sus, and the configured prefix is then added at the front.
     */
    public String makeMessage(String message, String placeholder, String placeholder_sus){
        
        // The key is replaced by the text stored under it.
        message = messages.getString(message);
        
        if(placeholder != null){
            try{    
                // split treats placeholder as a regular expression. The tokens used here contain
                // no special characters, so they match literally.
                String[] split = message.split(placeholder);
                            
                // This handles a token in the middle. For example, "Countdown %seconds% left" with
                // "5" splits into "Countdown " and " left", giving "Countdown 5 left".
                message = split[0]+placeholder_sus+split[1];
            }catch(Exception ex){
                // String.split drops trailing empty pieces. With a token at the end, as in
                // "Players in arena %players%", only one piece remains and split[1] throws, which
                // leads here.
                String[] split = message.split(placeholder);
                
                // For that example with "2" this yields "Players in arena 2". Any text after a
                // second token would be lost.
                message = split[0]+placeholder_sus;
            }
        }

        
        // With the default prefix the result is "fs >> Players in arena 2".
        message = messages.getString("prefix") + message;

        return message;

    }
}
