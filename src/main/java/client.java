/*
 * Runs the client's applet lifecycle and holds most of its global state in static fields. A
 * start-up method reads applet parameters, picks and opens the cache files, sets instance and
 * calls startClient. A set-up method then derives the two content-server ports, installs input
 * listeners and loads saved preferences. Every update tick advances the content-server connection
 * through connectJs5 and handleConnectError, keeps music going, folds queued key events into
 * InputState and runs the handlers for the current gameState; every draw call renders the screen
 * for that state and copies the back buffer to the canvas. Several overrides repeat one start-up,
 * set-up, update, draw or teardown body under different names.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;

/**
 * Overrides AppletShell's lifecycle callbacks. gameState, read through its multiplier, selects
 * what each update and draw call does: 0, 5, 10, 11, 20, 25, 30, 40 and 45 are the values tested
 * here, and 1000 stops connection checks.
 */
public final class client extends AppletShell {
   static int selectedSpell;
   /**
    * Set to this near the end of each start-up method, after the cache work and just before
    * startClient, so it is set even when that cache work failed.
    */
   static client instance;
   static int[] scratchInts;
   static String scratchString;
   static int languageId;
   /**
    * Chosen from parameter code 8 by matching GameMode ids; its name is handed to
    * getCacheDirectory, so start-up needs it set by that point.
    */
   static GameMode currentMode;
   static int[] packetBuffer;
   static boolean membersEnabled;
   static boolean startupDone;
   static int worldFlags;
   static String sessionToken;
   static int affiliateId;
   static ProjectileSpec activeSpec;
   static boolean firstCycle;
   static int entityCount;
   static int menuCount;
   static int cycleSeed;
   static int cycleMask;
   static int loginTimer;
   static boolean loginEnabled;
   static String inputText;
   static int loginAttempts;
   static int loginStage;
   static int fieldIndex;
   static int[] skillLevels;
   static int queueHead;
   static int queueTail;
   static int loadCount;
   static int loadIndex;
   static long serverSeed;
   static ScreenMode screenMode;
   static int minimapState;
   static int errorCount;
   /**
    * Socket request opened at connection stage 0. Stage 1 polls its state field, where 1 means
    * connected and 2 means failed, and stage 2 takes the Socket from its value field. It is
    * cleared on success and on every failure.
    */
   static CacheNode js5Request;
   /**
    * Connection stage for connectJs5, read through its multiplier as 0 to 4; handleConnectError
    * and the success path both put it back to 0.
    */
   static int js5State;
   /**
    * Back-off counter that connectJs5 lowers on each call; a failure after start-up sets it to
    * -1794039192.
    */
   static int js5Delay;
   static int flagX;
   static int packetType;
   static int packetSize;
   static int lastPacket;
   static int[] soundLoops;
   static MovementQueue[] movementQueues;
   static int flagY;
   static int[] queueIndices;
   static int queueCount;
   static final Viewport viewport;
   static BitStream outBuffer;
   static BitStream loginBuffer;
   static BitStream inBuffer;
   static int idleTicks;
   static int cycleTicks;
   static int cameraPitch;
   static AudioMixer mixer;
   static int tickCount;
   static int mouseIdle;
   static int keyIdle;
   static int pingCount;
   static boolean reconnecting;
   static String[] menuTargets;
   static int regionsRemaining;
   static int regionsTotal;
   static int objectsRemaining;
   static int objectsTotal;
   static int selectedSlot;
   static int[] regionIds;
   static CollisionMap[] collisionMaps;
   static boolean regionLoaded;
   static int[][][] regionChunks;
   static final int[] levelTable;
   static int selectedWidget;
   static int cameraX;
   static int cameraY;
   static int cameraZ;
   static int cameraRoll;
   static int cameraTargetX;
   static int cameraTargetY;
   static int cameraTargetZ;
   static int cameraSpeed;
   static int cameraTurn;
   static int cameraOffset;
   static int compassAngle;
   static int packetOpcode;
   static int viewDistance;
   static int zoomLevel;
   static int orbitAngle;
   static int orbitPitch;
   static int hintX;
   static int fadeLevel;
   static int fadeTarget;
   static int[] entryTime;
   static int overheadCount;
   static int dragWidget;
   static int overlayX;
   static int overlayY;
   static int overlayAlpha;
   static int musicVolume;
   static int id;
   static boolean devMode;
   static int entryCount;
   static int entryCapacity;
   static int selectedItem;
   static int[] entryX;
   static int[] entryY;
   static int weight;
   static int chatMode;
   static int buildType;
   static int[] entryColor;
   static int varChangeCount;
   static int[][] mapFlags;
   static int baseX;
   static int hintY;
   static int systemUpdateTimer;
   static int baseY;
   static int[] menuOpcode;
   static int regionX;
   static int regionY;
   static DualEndList widgetQueue;
   static boolean[] rectRedraw;
   static int localPlayerIndex;
   static int localPlayerId;
   static ProjectileSpec hoveredSpec;
   static StateSlot[] stateSlots;
   static int entityIndex;
   static boolean mapLoaded;
   static int loadingStage;
   static int npcCount;
   static GameEntity[] entities;
   static int loginIndex;
   static int cameraDelta;
   static int chatScroll;
   static int[] tileHeights;
   static final int[] actionOpcodes;
   static int[] spriteX;
   static boolean[] optionPriority;
   static boolean running = true;
   static int flashTimer;
   static DualEndList[][][] tileLists;
   static boolean dragging;
   static DualEndList effectList;
   static int pendingWidth;
   static short zoomHeight;
   static int[] skillBaseLevels;
   static int[] skillExperience;
   static int energy;
   static boolean runEnabled;
   static int plane;
   static int[] menuArgument;
   static int[] menuParameter;
   static boolean itemSelected;
   static HashBuckets widgetTable;
   static String[] menuOption;
   static int[] entryPlane;
   static int crossX;
   static String selectedName;
   static int selectedIndex;
   static int selectedType;
   static int[] queuedKeys;
   static int[] rectY;
   static boolean spellSelected;
   static int[] directionAngles;
   static int selectedId;
   static int teleportTimer;
   static String spellName;
   static int io;
   static HashBuckets smallTable;
   static int clickedWidget;
   static int cameraMode;
   static DualEndList spawnList;
   static String[] entryText;
   static int clickedX;
   static int clickedY;
   static int dragTicks;
   static int hintType;
   static boolean dragActive;
   static boolean dragReleased;
   static ProjectileSpec clickedSpec;
   static ProjectileSpec draggedSpec;
   static ProjectileSpec focusedSpec;
   static boolean minimapHidden;
   static ScreenMode previousMode;
   static ProjectileSpec pressedSpec;
   static int hintTarget;
   static String[] playerOptions;
   static int gameState;
   static String tooltipText;
   static Sprite[] sprites;
   static int chatState;
   static int[] shakeSpeed;
   static int rootWidget;
   static int energyLevel;
   static int statChangeCount;
   static int[] varChanges;
   static int friendCount;
   static int[] itemChanges;
   static int itemChangeCount;
   static int changeCycle;
   static int varCycle;
   static long lastActivity;
   static int inventoryCycle;
   /**
    * Starts as 1305072993, the same factor that parameter code 3 is multiplied by when read; setUp
    * multiplies worldId by 1456836257 when building the two ports.
    */
   static int worldId = 1305072993;
   static int chatCycle;
   static int scrollAmount;
   static int hintIndex;
   static DualEndList scriptQueue;
   static DualEndList eventQueue;
   static int hintHeight;
   /**
    * Number of rectangles in use, read through its multiplier; the copy loops at the end of each
    * draw call look only at indices below it, within the 100-slot rect arrays.
    */
   static int rectCount;
   static boolean[] shakeEnabled;
   static long[] messageIds;
   /**
    * Marks rectangles whose screen area changed; a draw call clears a flag once that rectangle has
    * been copied to the canvas, or clears all used flags after a whole-buffer copy.
    */
   static boolean[] rectDirty;
   static int mapAngle;
   static int[] rectX;
   static int lastWidget;
   static int[] spriteY;
   static int[] rectHeight;
   static int overlayCount;
   /**
    * Deadline for the next window-mode change, stored times 2479603699772540483L and read back
    * times 1880820936967599723L; 0 means none is scheduled. Each canvas resize sets it 500 ms
    * ahead.
    */
   static long resizeTime;
   /**
    * Chooses window mode 2 when true and 1 when false at the scheduled window-mode change.
    */
   static boolean resizable;
   static boolean listChanged;
   static int privateChatMode;
   static int[] textColors;
   static int publicChatMode;
   static int tradeChatMode;
   static int[] menuIdentifier;
   static int hoveredWidget;
   static int cursorX;
   static int cursorY;
   static int loginPhase;
   static int[] keyCodes;
   static long lastClickTime;
   static int frameCount;
   static String loginMessage;
   static int focusedWidget;
   static int[] statChanges;
   static boolean widgetsDirty;
   static int reconnectTimer;
   static int hintOffset;
   static int headIconCount;
   static short zoomFactor;
   static int chatFilter;
   static int ignoreCount;
   /**
    * Gates the sound-task update at the start of every draw call, together with audio availability
    * and a non-null SoundTask.current.
    */
   static boolean audioEnabled;
   static int pendingHeight;
   static int loginRetries;
   static int soundCount;
   static int[] soundIds;
   static short minHeight;
   static int[] soundDelays;
   /**
    * Failed content-server attempts, counted by handleConnectError across all error codes.
    */
   static int js5Errors;
   static SoundEffect[] soundEffects;
   static boolean soundsQueued;
   static int dragStartX;
   static int[] soundVolumes;
   static int[] shakeRandom;
   static int[] shakeAmplitude;
   static int[] rectWidth;
   static short viewportZoom;
   static int lastChatType;
   static short zoomWidth;
   static boolean dragStarted;
   static short minWidth;
   static short maxWidth;
   static DualEndList projectileList;
   static short maxHeight;
   static int viewportX;
   static int markerCount;
   static boolean[] rectVisible;
   static int viewportY;
   static int viewportWidth;
   static int markerIndex;
   static int[] entryType;
   static SoundTask[] soundTasks;
   static NodeChain nodeChain;
   static int slotCount;
   static int[] entryIds;
   static TableHolder tableHolder;
   static int sceneTimer;
   static int frameDelay;
   static SlotHandler[] handlers;
   static long pingTime;
   static int musicTrack;
   static long frameTime;
   static int[] keyBuffer;
   static int[] queuedValues;
   static int planeHeight;
   static int lastChatMode;
   static ClientModule clientModule;

   static {
      // Start values for the static fields. Several fields start at large constants rather than 0.
      // In this file such fields, like regionsTotal and resizeTime, are always used multiplied by
      // a fixed factor, so a start value only makes sense together with that factor.
      languageId = 0;
      buildType = 0;
      membersEnabled = false;
      startupDone = false;
      worldFlags = 0;
      gameState = 0;
      firstCycle = true;
      tickCount = 0;
      serverSeed = -3340831669457714223L;
      cycleSeed = 2099020399;
      cycleMask = -1120917679;
      loginTimer = -1842441403;
      loginEnabled = true;
      devMode = false;
      loginAttempts = 0;
      loginStage = 0;
      loginIndex = 0;
      loginPhase = 0;
      queueHead = 0;
      queueTail = 0;
      loadCount = 0;
      loadIndex = 0;
      loginRetries = 0;
      screenMode = ScreenMode.DEFAULT;
      previousMode = ScreenMode.DEFAULT;
      errorCount = 0;
      js5State = 0;
      js5Delay = 0;
      js5Errors = 0;
      packetType = 0;
      packetSize = 0;
      lastPacket = 0;
      packetOpcode = 0;
      // movementQueues and queueIndices are both 32768 long, so an index valid in one is valid in
      // the other.
      movementQueues = new MovementQueue[32768];
      entityCount = 0;
      queueIndices = new int[32768];
      queueCount = 0;
      packetBuffer = new int[250];
      // Outgoing, login and incoming BitStreams, created with sizes 5000, 5000 and 15000.
      outBuffer = new BitStream(5000);
      loginBuffer = new BitStream(5000);
      inBuffer = new BitStream(15000);
      idleTicks = 0;
      cycleTicks = 0;
      hintIndex = 0;
      reconnectTimer = 0;
      systemUpdateTimer = 0;
      mouseIdle = 0;
      keyIdle = 0;
      pingCount = 0;
      reconnecting = false;
      regionsRemaining = 0;
      regionsTotal = 1574660985;
      objectsRemaining = 0;
      objectsTotal = 679376437;
      loadingStage = 0;
      // Four collision maps and a 4 by 13 by 13 chunk table; the same leading 4 also sizes
      // tileLists below.
      collisionMaps = new CollisionMap[4];
      regionLoaded = false;
      regionChunks = new int[4][13][13];
      // 23 non-decreasing entries from 0 to 3: four 0s, five 1s, thirteen 2s and a single 3 at
      // index 22.
      levelTable = new int[]{0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 3};
      cameraMode = 0;
      cameraX = 640392790;
      cameraY = 0;
      cameraZ = -1283426126;
      cameraRoll = 0;
      cameraTargetX = -278288665;
      cameraTargetY = 0;
      cameraTargetZ = 0;
      cameraSpeed = -334354074;
      cameraTurn = 0;
      cameraDelta = -646676235;
      compassAngle = 0;
      cameraPitch = 0;
      viewDistance = 386831003;
      zoomLevel = 133092337;
      orbitAngle = -995407671;
      orbitPitch = 1330639940;
      minimapHidden = false;
      fadeLevel = 0;
      fadeTarget = 678219904;
      fieldIndex = 0;
      overheadCount = 0;
      frameCount = 0;
      overlayX = 0;
      overlayY = 0;
      overlayAlpha = 123382098;
      chatMode = 0;
      listChanged = false;
      friendCount = 0;
      entryCount = 0;
      entryCapacity = 772288538;
      // All eight entry arrays get the same length, entryCapacity times -1809770179, so one index
      // names one entry across ids, coordinates, plane, type, time, colour and text.
      entryIds = new int[-1809770179 * entryCapacity];
      entryX = new int[entryCapacity * -1809770179];
      entryY = new int[-1809770179 * entryCapacity];
      entryPlane = new int[entryCapacity * -1809770179];
      entryType = new int[-1809770179 * entryCapacity];
      entryTime = new int[entryCapacity * -1809770179];
      entryColor = new int[-1809770179 * entryCapacity];
      entryText = new String[entryCapacity * -1809770179];
      // 104 by 104 flag grid; tileLists below uses the same 104 by 104 size for each of its 4
      // layers.
      mapFlags = new int[104][104];
      baseX = 0;
      hintY = -1759494883;
      hintX = -952652391;
      baseY = 0;
      flagY = 0;
      regionX = 0;
      regionY = 0;
      planeHeight = 0;
      localPlayerIndex = 0;
      localPlayerId = 0;
      plane = 0;
      flagX = 0;
      entityIndex = 0;
      mapLoaded = false;
      teleportTimer = 0;
      npcCount = 0;
      // Room for 2048 entities.
      entities = new GameEntity[2048];
      hintTarget = 1268102049;
      hintType = 0;
      hintOffset = 0;
      tileHeights = new int[1000];
      // Eight consecutive values, 44 to 51, the same count as the eight slots in playerOptions and
      // optionPriority just below.
      actionOpcodes = new int[]{44, 45, 46, 47, 48, 49, 50, 51};
      playerOptions = new String[8];
      optionPriority = new boolean[8];
      // Eight multiples of 256 from 0 to 1792, each appearing once, in this fixed order.
      directionAngles = new int[]{768, 1024, 1280, 512, 1536, 256, 0, 1792};
      hintHeight = -1486257719;
      tileLists = new DualEndList[4][104][104];
      projectileList = new DualEndList();
      effectList = new DualEndList();
      spawnList = new DualEndList();
      // Three 25-entry arrays that share one index range.
      skillLevels = new int[25];
      skillBaseLevels = new int[25];
      skillExperience = new int[25];
      energy = 0;
      runEnabled = false;
      menuCount = 0;
      // Six parallel menu arrays of 500 entries each.
      menuArgument = new int[500];
      menuParameter = new int[500];
      menuOpcode = new int[500];
      menuIdentifier = new int[500];
      menuOption = new String[500];
      menuTargets = new String[500];
      crossX = -1542610653;
      id = 921446809;
      selectedIndex = 0;
      selectedType = 864856726;
      selectedItem = 0;
      tooltipText = null;
      spellSelected = false;
      selectedSlot = 255150477;
      selectedId = 1107440317;
      selectedName = null;
      spellName = null;
      io = -2043169371;
      // Built with 8 buckets; widgetTable further down gets 512.
      smallTable = new HashBuckets(8);
      clickedWidget = 0;
      dragTicks = 0;
      hoveredSpec = null;
      dragStartX = 0;
      clickedX = 0;
      clickedY = 0;
      dragWidget = -836717913;
      dragStarted = false;
      dragActive = false;
      dragReleased = false;
      clickedSpec = null;
      draggedSpec = null;
      focusedSpec = null;
      lastWidget = 0;
      selectedWidget = 0;
      pressedSpec = null;
      dragging = false;
      selectedSpell = 784465475;
      chatScroll = 1806977073;
      itemSelected = false;
      hoveredWidget = -1839369711;
      chatState = 307187993;
      widgetsDirty = false;
      rootWidget = -957146405;
      statChanges = new int[32];
      statChangeCount = 0;
      varChanges = new int[32];
      varChangeCount = 0;
      itemChanges = new int[32];
      itemChangeCount = 0;
      changeCycle = 0;
      varCycle = 0;
      weight = 0;
      inventoryCycle = 0;
      lastChatType = 0;
      chatCycle = 0;
      scrollAmount = 0;
      widgetQueue = new DualEndList();
      scriptQueue = new DualEndList();
      eventQueue = new DualEndList();
      widgetTable = new HashBuckets(512);
      rectCount = 0;
      energyLevel = 520427150;
      // Seven 100-slot arrays describe up to 100 screen rectangles. The full-redraw loop in each
      // draw call walks all 100, while the copy loops stop at rectCount.
      rectRedraw = new boolean[100];
      rectDirty = new boolean[100];
      rectVisible = new boolean[100];
      rectX = new int[100];
      rectY = new int[100];
      rectWidth = new int[100];
      rectHeight = new int[100];
      overlayCount = 0;
      resizeTime = 0L;
      resizable = true;
      lastChatMode = -816511595;
      privateChatMode = 1480527637;
      textColors = new int[]{16776960, 16711680, 65280, 65535, 16711935, 16777215};
      publicChatMode = 0;
      tradeChatMode = 0;
      inputText = "";
      messageIds = new long[100];
      cursorX = 0;
      cursorY = 0;
      keyBuffer = new int[128];
      keyCodes = new int[128];
      lastClickTime = 487251237728815767L;
      scratchString = null;
      loginMessage = null;
      focusedWidget = -477328129;
      minimapState = 0;
      // Three parallel arrays of 1000: sprite x, sprite y and the Sprite itself.
      spriteX = new int[1000];
      spriteY = new int[1000];
      sprites = new Sprite[1000];
      markerCount = 0;
      headIconCount = 0;
      markerIndex = 0;
      chatFilter = -979824419;
      ignoreCount = -129933771;
      audioEnabled = false;
      musicTrack = 1674473349;
      musicVolume = 1111208001;
      soundCount = 0;
      // soundIds, soundLoops, soundDelays, soundVolumes and soundEffects all have 50 slots and
      // share index 0 to 49.
      soundIds = new int[50];
      soundLoops = new int[50];
      soundDelays = new int[50];
      soundVolumes = new int[50];
      soundEffects = new SoundEffect[50];
      soundsQueued = false;
      // shakeEnabled, shakeRandom, shakeAmplitude and shakeSpeed all get five slots.
      shakeEnabled = new boolean[5];
      scratchInts = new int[5];
      shakeRandom = new int[5];
      shakeAmplitude = new int[5];
      shakeSpeed = new int[5];
      // Viewport zoom settings; the width and height limits run from 1 to 32767, the largest value
      // a short holds.
      viewportZoom = 256;
      zoomHeight = 205;
      zoomWidth = 256;
      zoomFactor = 320;
      minWidth = 1;
      maxWidth = 32767;
      minHeight = 1;
      maxHeight = 32767;
      viewportX = 0;
      mapAngle = 0;
      flashTimer = 0;
      viewportY = 0;
      viewportWidth = 0;
      pendingWidth = 0;
      pendingHeight = 0;
      // soundTasks and stateSlots each get 400 slots.
      soundTasks = new SoundTask[400];
      nodeChain = new NodeChain();
      slotCount = 0;
      stateSlots = new StateSlot[400];
      sceneTimer = 1094327095;
      frameDelay = -364972339;
      handlers = new SlotHandler[8];
      lastActivity = -3386220546996101833L;
      frameTime = -503913710185303715L;
      // viewport is final and created last, after all other start values are set.
      viewport = new Viewport();
      queuedValues = new int[50];
      queuedKeys = new int[50];
   }

   @Override
   protected final void onIdle(int guard) {
   }

   /**
    * Start-up path: reads applet parameters into static fields, locates a usable cache directory,
    * opens random.dat and the cache stores, then records this client in instance and calls
    * startClient. A cache failure is reported but does not stop start-up; a failed host check
    * does.
    */
   @Override
   public final void init() {
      // When the host check fails, start-up returns at once: no parameters are read, no files are
      // opened, instance stays unset and startClient is not called.
      if(!isHostAllowed((byte)-23)) {
         return;
      }

      // Fifteen tags are checked. Each tag's code is the parameter name passed to getParameter
      // and, parsed with Integer.parseInt, also the switch key, so codes must be numeric strings.
      // Codes without a case fall to default and are ignored.
      Tag[] tags = new Tag[]{Tag.Type4, Tag.Type11, Tag.Type6, Tag.Type7, Tag.Type8, Tag.Type1, Tag.Type3, Tag.Type15, Tag.Type12, Tag.Type9, Tag.Type10, Tag.Type13, Tag.Type2, Tag.Type14, Tag.Type5};

      for(int index = 0; index < tags.length; ++index) {
         Tag tag = tags[index];
         // A missing parameter returns null and leaves its field at the static start value.
         String value = getParameter(tag.code);
         if(value != null) {
            switch(Integer.parseInt(tag.code)) {
            case 1:
               if(value.equalsIgnoreCase(ClientText.trueText)) {
               }
               break;
            case 2:
               // Numeric values go through Integer.parseInt, which throws on text that is not a
               // number, and are stored multiplied by a fixed per-field factor.
               StateSlot.serverIndex = Integer.parseInt(value) * 942891477;
               break;
            case 3:
               worldId = Integer.parseInt(value) * 1305072993;
               break;
            case 4:
               worldFlags = Integer.parseInt(value) * 1020001717;
               break;
            case 5:
               languageId = Integer.parseInt(value) * 1118577305;
               break;
            case 7:
               sessionToken = value;
               break;
            // Linear search over Utilities.getGameModes for the mode whose id times 1160516043
            // equals the parameter; the first match wins, and with no match currentMode is set to
            // null.
            case 8: {
               int modeId = Integer.parseInt(value);
               GameMode[] modes = Utilities.getGameModes(-852170862);
               int modeIndex = 0;
               GameMode found;
               while(true) {
                  if(modeIndex >= modes.length) {
                     found = null;
                     break;
                  }

                  GameMode candidate = modes[modeIndex];
                  if(candidate.id * 1160516043 == modeId) {
                     found = candidate;
                     break;
                  }

                  ++modeIndex;
               }

               currentMode = found;
               break;
            }
            case 10:
               affiliateId = Integer.parseInt(value) * -517898277;
               break;
            case 12:
               // Maps the number to one of the six listed environments; LOCAL selects
               // Cache2.primary as VertexNormal.cache and any other result selects
               // Cache2.fallback.
               SortEntry.environment = (Environment)Utilities.findById(new Environment[]{Environment.PRIMARY, Environment.SECONDARY, Environment.STAGING, Environment.LOCAL, Environment.BETA, Environment.TEST}, Integer.parseInt(value), 1342018568);
               if(SortEntry.environment == Environment.LOCAL) {
                  VertexNormal.cache = Cache2.primary;
               } else {
                  VertexNormal.cache = Cache2.fallback;
               }
               break;
            case 13:
               // The value is compared with ClientText.trueText ignoring case; anything else turns
               // members off.
               if(value.equalsIgnoreCase(ClientText.trueText)) {
                  membersEnabled = true;
               } else {
                  membersEnabled = false;
               }
               break;
            case 14:
               buildType = Integer.parseInt(value) * 2124855863;
               break;
            case 15:
               NamedEntry.label = value;
               break;
            default:
               break;
            }
         }
      }

      // Both flags are cleared on each start-up once the parameters are in.
      ClientFlags.debugEnabled = false;
      startupDone = false;
      // Host the applet was loaded from; connectJs5 later opens its content-server sockets to this
      // host.
      HostInfo.codeHost = getCodeBase().getHost();
      // Needs currentMode from parameter code 8, since its name selects the cache directory below.
      String modeName = currentMode.name;
      int storeIndex = 0;

      try {
         // indexCount, read through its multiplier, sets how many numbered index stores the loop
         // at the end of this block opens.
         CacheFiles.indexCount = -641108688;
         // storeIndex is 0, so storeId is 0 and both cache directory names built below end in 0.
         CacheConfig.storeId = storeIndex * -677305143;

         try {
            // System.getProperty can throw SecurityException under a security manager; the name
            // then becomes Unknown.
            StringHolder.osName = System.getProperty("os.name");
         } catch (Exception e) {
            StringHolder.osName = "Unknown";
         }

         // Lower-cased once so the Windows test below matches any capitalisation of the system
         // name.
         TextureSet.osNameLower = StringHolder.osName.toLowerCase();

         try {
            CacheFiles.homeDirectory = System.getProperty("user.home");
            if(null != CacheFiles.homeDirectory) {
               CacheFiles.homeDirectory = CacheFiles.homeDirectory + "/";
            }
         } catch (Exception e) {
         }

         try {
            // The environment fallbacks run only when user.home gave nothing: USERPROFILE on
            // systems whose name starts with win, HOME on the rest.
            if(TextureSet.osNameLower.startsWith("win")) {
               if(CacheFiles.homeDirectory == null) {
                  CacheFiles.homeDirectory = System.getenv("USERPROFILE");
               }
            } else if(CacheFiles.homeDirectory == null) {
               CacheFiles.homeDirectory = System.getenv("HOME");
            }

            if(CacheFiles.homeDirectory != null) {
               CacheFiles.homeDirectory = CacheFiles.homeDirectory + "/";
            }
         } catch (Exception e) {
         }

         // Last resort when neither the property nor the environment supplied a home directory.
         if(CacheFiles.homeDirectory == null) {
            CacheFiles.homeDirectory = "~/";
         }

         // Eight locations scanned in this order for an existing random.dat when the home copy is
         // missing; the home directory is the sixth.
         CacheFiles.searchPaths = new String[]{"c:/rscache/", "/rscache/", "c:/windows/", "c:/winnt/", "c:/", CacheFiles.homeDirectory, "/tmp/", ""};
         Settings.cacheDirNames = new String[]{".examplesoft_cache_" + -1434962567 * CacheConfig.storeId, ".file_store_" + CacheConfig.storeId * -1434962567};

         // try up to four cache directories until one holds only usable files
         int attempt = 0;
         nextDirectory:
         while(attempt < 4) {
            // Attempt numbers 0 to 3 are passed in turn, together with the mode name.
            CacheFiles.cacheDirectory = Utilities.getCacheDirectory("oldschool", modeName, attempt, 1667752794);
            if(!CacheFiles.cacheDirectory.exists()) {
               CacheFiles.cacheDirectory.mkdirs();
            }

            // listFiles returns null when the path is not a readable directory; the loop then
            // stops and keeps this directory as the choice.
            File[] files = CacheFiles.cacheDirectory.listFiles();
            if(null == files) {
               break;
            }

            // One unusable file is enough to move on. If all four candidates fail, cacheDirectory
            // still holds the fourth one, so the last candidate is used.
            for(int fileIndex = 0; fileIndex < files.length; ++fileIndex) {
               if(!Utilities.isFileUsable(files[fileIndex], false, -509004222)) {
                  ++attempt;
                  continue nextDirectory;
               }
            }
            break;
         }

         // setCacheDirectory receives whichever directory the loop settled on, before getCacheFile
         // is first called below.
         Utilities.setCacheDirectory(CacheFiles.cacheDirectory, -1135665721);

         try {
            File file = new File(CacheFiles.homeDirectory, "random.dat");
            if(!file.exists()) {
               // Only when the home copy is missing: names form the outer loop and paths the
               // inner, so every path is tried with the first name before the second name. The
               // labelled break stops both loops at the first file that exists; with eight paths,
               // a file under the second name at the third path is the eleventh candidate.
               search:
               for(int nameIndex = 0; nameIndex < Settings.cacheDirNames.length; ++nameIndex) {
                  for(int pathIndex = 0; pathIndex < CacheFiles.searchPaths.length; ++pathIndex) {
                     File candidate = new File(CacheFiles.searchPaths[pathIndex] + Settings.cacheDirNames[nameIndex] + File.separatorChar + "random.dat");
                     if(candidate.exists()) {
                        // Opened read-write with a 25-byte size limit and a 24-byte buffer.
                        CacheFiles.randomFile = new StreamBuffer(new FileStore(candidate, "rw", 25L), 24, 0);
                        break search;
                     }
                  }
               }
            } else {
               CacheFiles.randomFile = new StreamBuffer(new FileStore(file, "rw", 25L), 24, 0);
            }

            // Runs when no copy has been opened; an IOException anywhere in this block is ignored
            // and can leave randomFile null.
            if(null == CacheFiles.randomFile) {
               // touch the file so that it exists before it is opened
               RandomAccessFile raf = new RandomAccessFile(file, "rw");
               // On a new, empty file read returns -1 and write stores its low byte 0xFF, so the
               // file ends up one byte long; on a file that already has content its first byte is
               // written back unchanged.
               int first = raf.read();
               raf.seek(0L);
               raf.write(first);
               raf.seek(0L);
               raf.close();
               CacheFiles.randomFile = new StreamBuffer(new FileStore(file, "rw", 25L), 24, 0);
            }
         } catch (IOException e) {
         }

         // The data store may grow to 1048576000 bytes, a thousand times the 1048576-byte limit of
         // idx255 and of each numbered index store; the buffers are 5200 and 6000 bytes.
         CacheFiles.dataFile = new StreamBuffer(new FileStore(Utilities.getCacheFile("main_file_cache.dat2", -1487880817), "rw", 1048576000L), 5200, 0);
         CacheFiles.masterIndex = new StreamBuffer(new FileStore(Utilities.getCacheFile("main_file_cache.idx255", -1884941797), "rw", 1048576L), 6000, 0);
         SoundBank.indexFiles = new StreamBuffer[CacheFiles.indexCount * 1899349211];

         for(int indexId = 0; indexId < 1899349211 * CacheFiles.indexCount; ++indexId) {
            // Numbered stores are named main_file_cache.idx0, idx1 and so on, one per array slot.
            SoundBank.indexFiles[indexId] = new StreamBuffer(new FileStore(Utilities.getCacheFile("main_file_cache.idx" + indexId, -1666693095), "rw", 1048576L), 6000, 0);
         }
      } catch (Exception e) {
         // Any exception in the cache block is reported and start-up goes on, so instance is still
         // set and startClient still runs, perhaps with some stores unopened.
         Utilities.reportError(null, e, 1611781199);
      }

      instance = this;
      // Passes 765, 503 and 115; 115 is also the value written in the connection handshake.
      startClient(765, 503, 115, (byte)8);
   }

   /**
    * One update tick. It counts the tick, lets checkJs5Connection advance the content-server
    * connection, polls input, keeps music going, processes pending requests and folds queued key
    * events into InputState, all before the logic for the current gameState runs.
    */
   @Override
   protected final void updateCycle(byte guard) {
      // tickCount changes by a fixed step on every tick, whatever the state.
      tickCount -= 1312727745;
      this.checkJs5Connection(-147333044);
      Utilities.pollInput(-2033407432);

      try {
         // Music is serviced only while GlobalState.flags, read through its multiplier, equals 1.
         // While the player has time remaining and is active, the new position is remaining minus
         // GlobalState.counter times 367291591, floored at 0: remaining 100 and a counter term of
         // 30 give 70, and a term of 150 gives 0.
         if(GlobalState.flags * -866986341 == 1) {
            int remaining = GlobalState.musicPlayer.remaining((byte)104);
            if(remaining > 0 && GlobalState.musicPlayer.isActive((byte)47)) {
               int position = remaining - 367291591 * GlobalState.counter;
               if(position < 0) {
                  position = 0;
               }

               GlobalState.musicPlayer.setPosition(position, (byte)-98);
            } else {
               // Once nothing remains or the player is inactive, it is stopped and reset and the
               // current track and song are dropped; flags takes a new non-zero value only when
               // AudioState.pendingTrack is waiting, otherwise 0.
               GlobalState.musicPlayer.stop(866109324);
               GlobalState.musicPlayer.reset((byte)1);
               if(null != AudioState.pendingTrack) {
                  GlobalState.flags = 1995194150;
               } else {
                  GlobalState.flags = 0;
               }

               GlobalState.musicTrack = null;
               MidiState.currentSong = null;
            }
         }
      } catch (Exception e) {
         // Any music error stops playback and clears the current track, song and pending track
         // alike, so no music resumes from here.
         e.printStackTrace();
         GlobalState.musicPlayer.stop(191134956);
         GlobalState.flags = 0;
         GlobalState.musicTrack = null;
         MidiState.currentSong = null;
         AudioState.pendingTrack = null;
      }

      Utilities.processRequests((short)500);
      // Key events are read while holding the InputState.instance lock, the same lock the teardown
      // methods take before clearing that reference.
      synchronized(InputState.instance) {
         // pressedCount restarts at 0 every tick, so pressedKeys lists only keys that went down
         // since the previous tick.
         InputState.idleTicks += 1867438007;
         InputState.readIndex = -600521789 * InputState.processedIndex;
         InputState.pressedCount = 0;
         // A negative write index resets the queue: all 112 pressed flags are cleared and the
         // write index is moved onto the read index, which empties the queue.
         if(1964624245 * InputState.eventWriteIndex < 0) {
            for(int key = 0; key < 112; ++key) {
               InputState.pressed[key] = false;
            }

            InputState.eventWriteIndex = 12120657 * InputState.eventReadIndex;
         } else {
            // Drains the 128-slot ring buffer until the read index meets the write index; & 0x7f
            // wraps the read index from 127 back to 0.
            while(InputState.eventWriteIndex * 1964624245 != 967923717 * InputState.eventReadIndex) {
               int key = InputState.events[InputState.eventReadIndex * 967923717];
               InputState.eventReadIndex = (1 + 967923717 * InputState.eventReadIndex & 0x7f) * 1191556301;
               // A negative entry is a release stored as the bitwise complement of the key: -66
               // clears pressed[65].
               if(key < 0) {
                  InputState.pressed[~key] = false;
                  continue;
               }

               // A key is listed only on the change from up to down, so a repeated down event for
               // a key already held is not listed again; the length - 1 bound keeps the list at
               // least one slot short of full.
               if(!InputState.pressed[key] && InputState.pressedCount * -741814231 < InputState.pressedKeys.length - 1) {
                  // Raises pressedCount and writes the key into the slot the count pointed at
                  // before the raise.
                  InputState.pressedKeys[(InputState.pressedCount -= 1010054119) * -741814231 - 1] = key;
               }

               InputState.pressed[key] = true;
            }
         }

         // Saves writeIndex; the next tick copies it into readIndex at the top of this block.
         InputState.processedIndex = -35107537 * InputState.writeIndex;
      }

      Utilities.pollKeyboard((short)-30256);
      if(null != ColorDefinition.wheelHandler) {
         // Reads the wheel rotation once per tick; with no wheel handler, scrollAmount keeps its
         // last value.
         scrollAmount = ColorDefinition.wheelHandler.getRotation((byte)-66) * -1029249179;
      }

      // First dispatch on gameState: 0 updates loading, 5 runs login and loading, 10 and 11 run
      // login, 20 runs login and the connection, and 25 loads the region. States 30, 40 and 45
      // pass through this chain untouched and are handled by the second one.
      if(gameState * -202743379 == 0) {
         Utilities.updateLoading((byte)-102);
         Utilities.updateProgress((byte)0);
      } else if(5 == gameState * -202743379) {
         Utilities.updateLogin(this, -2099189842);
         Utilities.updateLoading((byte)-125);
         Utilities.updateProgress((byte)0);
      } else if(10 != -202743379 * gameState && 11 != gameState * -202743379) {
         if(-202743379 * gameState == 20) {
            Utilities.updateLogin(this, -1943374478);
            Utilities.updateConnection(-1313205482);
         } else if(gameState * -202743379 == 25) {
            Utilities.loadRegion((short)190);
         }
      } else {
         Utilities.updateLogin(this, -1869567609);
      }

      // Second dispatch: 30 runs the game tick, while 40 and 45 keep servicing the connection.
      // State 20 services the connection in the first chain only, so no state runs
      // updateConnection twice in one tick.
      if(30 == gameState * -202743379) {
         Utilities.processGameTick((byte)1);
      } else if(gameState * -202743379 == 40 || gameState * -202743379 == 45) {
         Utilities.updateConnection(-811725619);
      }
   }

   /**
    * Teardown order: rendering toolkit, landscape loader, worker, input, audio, wheel handler,
    * sound task, mixer, renderer, then cache files and caches. The optional parts are checked for
    * null first, so teardown copes with a start-up that never created them.
    */
   @Override
   protected final void shutdown(int guard) {
      if(SharedBuffers.toolkit.isActive(1822251435)) {
         SharedBuffers.toolkit.stop(-1397486232);
      }

      if(null != LocationDefinition.landscapeLoader) {
         // The loader's running flag is cleared before the reference is dropped, so the loader
         // object still receives the stop request.
         LocationDefinition.landscapeLoader.running = false;
      }

      LocationDefinition.landscapeLoader = null;
      if(null != TaskRunner.worker) {
         TaskRunner.worker.stop(-619005041);
         TaskRunner.worker = null;
      }

      if(InputState.instance != null) {
         // The reference is cleared inside its own lock, so an update tick already holding that
         // lock finishes its key pass first.
         synchronized(InputState.instance) {
            InputState.instance = null;
         }
      }

      Utilities.stopAudio((byte)41);
      ColorDefinition.wheelHandler = null;
      if(SoundTask.current != null) {
         SoundTask.current.shutdown(-1387704398);
      }

      if(null != mixer) {
         mixer.close(-562080609);
      }

      if(OverlayDefinition.renderer != null) {
         OverlayDefinition.renderer.stop(-619005041);
      }

      // Cache files close only after every component above has been stopped.
      Utilities.closeCache(1002689859);
      Utilities.clearCaches((byte)25);
   }

   /**
    * Skips all connection work while gameState reads 1000; otherwise runs connectJs5 whenever
    * Utilities.isJs5Ready reports false. It is called at the top of every update tick, so the
    * connection advances by one call per tick.
    */
   void checkJs5Connection(int guard) {
      if(1000 == gameState * -202743379) {
         return;
      }

      if(!Utilities.isJs5Ready(1804460182)) {
         this.connectJs5(2064799166);
      }
   }

   /**
    * Handles a failed content-server attempt. connectJs5 passes -1 when the socket request fails,
    * -2 after 30 seconds without a reply, -3 on an IOException, and otherwise the non-zero reply
    * byte. The method drops the half-open connection, switches ports and counts the failure. It
    * then either keeps trying, or reports and sets gameState to -701456248, or after start-up
    * waits out a back-off.
    */
   void handleConnectError(int code, int guard) {
      // Clearing request, stream and stage makes the next connectJs5 call start again at stage 0
      // with a new socket on the switched port.
      js5Request = null;
      NetState.js5Stream = null;
      js5State = 0;
      // serverPort is the port connectJs5 opens. Each failure flips it between the two values set at
      // start-up, so consecutive attempts alternate between them.
      if(1507102239 * CompressionState.primaryPort == 1776855889 * ChatMessage.serverPort) {
         ChatMessage.serverPort = 397002651 * ChunkProcessor.fallbackPort;
      } else {
         ChatMessage.serverPort = CompressionState.primaryPort * 1387292271;
      }

      js5Errors += 1586110323;
      // Codes 7 and 9 give up once at least two failures are counted. With gameState at 5 or below
      // the client reports js5connect_full; later it only sets js5Delay and keeps trying. A code-7
      // reply on the very first failure only switches ports.
      if(js5Errors * -309781061 >= 2 && (7 == code || code == 9)) {
         if(gameState * -202743379 <= 5) {
            reportError("js5connect_full", -1977151218);
            gameState = -701456248;
         } else {
            js5Delay = -1794039192;
         }
      } else if(js5Errors * -309781061 >= 2 && code == 6) {
         reportError("js5connect_outofdate", -1893002954);
         gameState = -701456248;
      } else if(-309781061 * js5Errors >= 4) {
         if(-202743379 * gameState <= 5) {
            reportError("js5connect", -462831283);
            gameState = -701456248;
         } else {
            js5Delay = -1794039192;
         }
      }
   }

   /**
    * Runs the same start-up steps as init with different guard values. Only the multipliers for
    * storeId and the two cache directory names differ from init's, and since storeIndex is 0 each
    * of those products is still 0.
    */
   @Override
   public final void initClient() {
      if(!isHostAllowed((byte)99)) {
         return;
      }

      Tag[] tags = new Tag[]{Tag.Type4, Tag.Type11, Tag.Type6, Tag.Type7, Tag.Type8, Tag.Type1, Tag.Type3, Tag.Type15, Tag.Type12, Tag.Type9, Tag.Type10, Tag.Type13, Tag.Type2, Tag.Type14, Tag.Type5};

      for(int index = 0; index < tags.length; ++index) {
         Tag tag = tags[index];
         String value = getParameter(tag.code);
         if(value != null) {
            switch(Integer.parseInt(tag.code)) {
            case 1:
               if(value.equalsIgnoreCase(ClientText.trueText)) {
               }
               break;
            case 2:
               StateSlot.serverIndex = Integer.parseInt(value) * 942891477;
               break;
            case 3:
               worldId = Integer.parseInt(value) * 1305072993;
               break;
            case 4:
               worldFlags = Integer.parseInt(value) * 1020001717;
               break;
            case 5:
               languageId = Integer.parseInt(value) * 1118577305;
               break;
            case 7:
               sessionToken = value;
               break;
            case 8: {
               int modeId = Integer.parseInt(value);
               GameMode[] modes = Utilities.getGameModes(-717534340);
               int modeIndex = 0;
               GameMode found;
               while(true) {
                  if(modeIndex >= modes.length) {
                     found = null;
                     break;
                  }

                  GameMode candidate = modes[modeIndex];
                  // The parsed number is compared as an int, so a leading zero or plus sign in the
                  // parameter still matches the same mode.
                  if(candidate.id * 1160516043 == modeId) {
                     found = candidate;
                     break;
                  }

                  ++modeIndex;
               }

               currentMode = found;
               break;
            }
            case 10:
               affiliateId = Integer.parseInt(value) * -517898277;
               break;
            case 12:
               SortEntry.environment = (Environment)Utilities.findById(new Environment[]{Environment.PRIMARY, Environment.SECONDARY, Environment.STAGING, Environment.LOCAL, Environment.BETA, Environment.TEST}, Integer.parseInt(value), -691575710);
               if(SortEntry.environment == Environment.LOCAL) {
                  VertexNormal.cache = Cache2.primary;
               } else {
                  VertexNormal.cache = Cache2.fallback;
               }
               break;
            case 13:
               if(value.equalsIgnoreCase(ClientText.trueText)) {
                  membersEnabled = true;
               } else {
                  membersEnabled = false;
               }
               break;
            case 14:
               buildType = Integer.parseInt(value) * 2124855863;
               break;
            case 15:
               NamedEntry.label = value;
               break;
            default:
               break;
            }
         }
      }

      ClientFlags.debugEnabled = false;
      startupDone = false;
      HostInfo.codeHost = getCodeBase().getHost();
      String modeName = currentMode.name;
      int storeIndex = 0;

      try {
         CacheFiles.indexCount = -641108688;
         CacheConfig.storeId = storeIndex * -775834915;

         try {
            StringHolder.osName = System.getProperty("os.name");
         } catch (Exception e) {
            StringHolder.osName = "Unknown";
         }

         TextureSet.osNameLower = StringHolder.osName.toLowerCase();

         try {
            CacheFiles.homeDirectory = System.getProperty("user.home");
            if(null != CacheFiles.homeDirectory) {
               CacheFiles.homeDirectory = CacheFiles.homeDirectory + "/";
            }
         } catch (Exception e) {
         }

         try {
            if(TextureSet.osNameLower.startsWith("win")) {
               if(CacheFiles.homeDirectory == null) {
                  CacheFiles.homeDirectory = System.getenv("USERPROFILE");
               }
            } else if(CacheFiles.homeDirectory == null) {
               CacheFiles.homeDirectory = System.getenv("HOME");
            }

            if(CacheFiles.homeDirectory != null) {
               CacheFiles.homeDirectory = CacheFiles.homeDirectory + "/";
            }
         } catch (Exception e) {
         }

         if(CacheFiles.homeDirectory == null) {
            CacheFiles.homeDirectory = "~/";
         }

         CacheFiles.searchPaths = new String[]{"c:/rscache/", "/rscache/", "c:/windows/", "c:/winnt/", "c:/", CacheFiles.homeDirectory, "/tmp/", ""};
         Settings.cacheDirNames = new String[]{".examplesoft_cache_" + -394750041 * CacheConfig.storeId, ".file_store_" + CacheConfig.storeId * 1149679650};

         // try up to four cache directories until one holds only usable files
         int attempt = 0;
         nextDirectory:
         while(attempt < 4) {
            CacheFiles.cacheDirectory = Utilities.getCacheDirectory("oldschool", modeName, attempt, -240009754);
            if(!CacheFiles.cacheDirectory.exists()) {
               CacheFiles.cacheDirectory.mkdirs();
            }

            File[] files = CacheFiles.cacheDirectory.listFiles();
            if(null == files) {
               break;
            }

            for(int fileIndex = 0; fileIndex < files.length; ++fileIndex) {
               if(!Utilities.isFileUsable(files[fileIndex], false, -509004222)) {
                  ++attempt;
                  continue nextDirectory;
               }
            }
            break;
         }

         Utilities.setCacheDirectory(CacheFiles.cacheDirectory, -1432916290);

         try {
            File file = new File(CacheFiles.homeDirectory, "random.dat");
            if(!file.exists()) {
               search:
               for(int nameIndex = 0; nameIndex < Settings.cacheDirNames.length; ++nameIndex) {
                  for(int pathIndex = 0; pathIndex < CacheFiles.searchPaths.length; ++pathIndex) {
                     // Paths are joined by plain string concatenation. Every listed drive or
                     // directory path ends in a slash, and the home directory either had one added
                     // or is the ~/ fallback.
                     File candidate = new File(CacheFiles.searchPaths[pathIndex] + Settings.cacheDirNames[nameIndex] + File.separatorChar + "random.dat");
                     if(candidate.exists()) {
                        CacheFiles.randomFile = new StreamBuffer(new FileStore(candidate, "rw", 25L), 24, 0);
                        break search;
                     }
                  }
               }
            } else {
               CacheFiles.randomFile = new StreamBuffer(new FileStore(file, "rw", 25L), 24, 0);
            }

            if(null == CacheFiles.randomFile) {
               // touch the file so that it exists before it is opened
               RandomAccessFile raf = new RandomAccessFile(file, "rw");
               int first = raf.read();
               raf.seek(0L);
               raf.write(first);
               raf.seek(0L);
               raf.close();
               CacheFiles.randomFile = new StreamBuffer(new FileStore(file, "rw", 25L), 24, 0);
            }
         } catch (IOException e) {
         }

         CacheFiles.dataFile = new StreamBuffer(new FileStore(Utilities.getCacheFile("main_file_cache.dat2", -1465090517), "rw", 1048576000L), 5200, 0);
         CacheFiles.masterIndex = new StreamBuffer(new FileStore(Utilities.getCacheFile("main_file_cache.idx255", -1691591178), "rw", 1048576L), 6000, 0);
         // The array length and the loop bound use the same product, so each slot gets exactly one
         // opened store.
         SoundBank.indexFiles = new StreamBuffer[CacheFiles.indexCount * 1899349211];

         for(int indexId = 0; indexId < 1899349211 * CacheFiles.indexCount; ++indexId) {
            SoundBank.indexFiles[indexId] = new StreamBuffer(new FileStore(Utilities.getCacheFile("main_file_cache.idx" + indexId, -1695362799), "rw", 1048576L), 6000, 0);
         }
      } catch (Exception e) {
         Utilities.reportError(null, e, 1611781199);
      }

      instance = this;
      startClient(765, 503, 115, (byte)86);
   }

   /**
    * The same tick as updateCycle without a guard argument; only the guard values handed to the
    * helpers differ, so a change to one tick body needs the same change here.
    */
   @Override
   protected final void updateGame() {
      tickCount -= 1312727745;
      this.checkJs5Connection(-423498542);
      Utilities.pollInput(-1928507910);

      try {
         if(GlobalState.flags * -866986341 == 1) {
            int remaining = GlobalState.musicPlayer.remaining((byte)81);
            if(remaining > 0 && GlobalState.musicPlayer.isActive((byte)62)) {
               // A larger example: remaining 5000 with a counter term of 1200 sets the position to
               // 3800.
               int position = remaining - 367291591 * GlobalState.counter;
               if(position < 0) {
                  position = 0;
               }

               GlobalState.musicPlayer.setPosition(position, (byte)-46);
            } else {
               GlobalState.musicPlayer.stop(151779804);
               GlobalState.musicPlayer.reset((byte)1);
               if(null != AudioState.pendingTrack) {
                  GlobalState.flags = 1995194150;
               } else {
                  GlobalState.flags = 0;
               }

               GlobalState.musicTrack = null;
               MidiState.currentSong = null;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         GlobalState.musicPlayer.stop(-475949785);
         GlobalState.flags = 0;
         GlobalState.musicTrack = null;
         MidiState.currentSong = null;
         AudioState.pendingTrack = null;
      }

      Utilities.processRequests((short)500);
      synchronized(InputState.instance) {
         // idleTicks advances by its fixed step on every tick, whether or not any events arrived.
         InputState.idleTicks += 1867438007;
         InputState.readIndex = -600521789 * InputState.processedIndex;
         InputState.pressedCount = 0;
         if(1964624245 * InputState.eventWriteIndex < 0) {
            for(int key = 0; key < 112; ++key) {
               InputState.pressed[key] = false;
            }

            InputState.eventWriteIndex = 12120657 * InputState.eventReadIndex;
         } else {
            while(InputState.eventWriteIndex * 1964624245 != 967923717 * InputState.eventReadIndex) {
               int key = InputState.events[InputState.eventReadIndex * 967923717];
               InputState.eventReadIndex = (1 + 967923717 * InputState.eventReadIndex & 0x7f) * 1191556301;
               if(key < 0) {
                  InputState.pressed[~key] = false;
                  continue;
               }

               if(!InputState.pressed[key] && InputState.pressedCount * -741814231 < InputState.pressedKeys.length - 1) {
                  InputState.pressedKeys[(InputState.pressedCount -= 1010054119) * -741814231 - 1] = key;
               }

               InputState.pressed[key] = true;
            }
         }

         InputState.processedIndex = -35107537 * InputState.writeIndex;
      }

      Utilities.pollKeyboard((short)-15251);
      if(null != ColorDefinition.wheelHandler) {
         scrollAmount = ColorDefinition.wheelHandler.getRotation((byte)-10) * -1029249179;
      }

      if(gameState * -202743379 == 0) {
         Utilities.updateLoading((byte)-97);
         Utilities.updateProgress((byte)0);
      } else if(5 == gameState * -202743379) {
         // In state 5, updateLogin runs before updateLoading and updateProgress within the same
         // tick.
         Utilities.updateLogin(this, -1845537194);
         Utilities.updateLoading((byte)-60);
         Utilities.updateProgress((byte)0);
      } else if(10 != -202743379 * gameState && 11 != gameState * -202743379) {
         if(-202743379 * gameState == 20) {
            Utilities.updateLogin(this, -2047436981);
            Utilities.updateConnection(879220597);
         } else if(gameState * -202743379 == 25) {
            Utilities.loadRegion((short)190);
         }
      } else {
         Utilities.updateLogin(this, -1980738469);
      }

      if(30 == gameState * -202743379) {
         Utilities.processGameTick((byte)1);
      } else if(gameState * -202743379 == 40 || gameState * -202743379 == 45) {
         Utilities.updateConnection(-695704562);
      }
   }

   /**
    * Draws one frame: services the sound task, applies a due window-mode change, resizes the
    * canvas when its size moved and draws the screen for the current gameState. It then copies the
    * back buffer VertexNormal.screenBuffer to the canvas, either only the dirty rectangles or the
    * whole image.
    */
   @Override
   protected final void drawFrame() {
      if(Utilities.isAudioAvailable(747785516) && audioEnabled && null != SoundTask.current) {
         SoundTask.current.update(-646721662);
      }

      // Window-mode changes apply only in states 10, 20 and 30. When a deadline is set and the
      // clock has passed it, setWindowMode gets 2 if resizable is true and 1 otherwise; when none
      // is due, a pending refresh repaints the window instead.
      if(10 == -202743379 * gameState || 20 == -202743379 * gameState || -202743379 * gameState == 30) {
         if(1880820936967599723L * resizeTime != 0L && Utilities.currentTimeMillis(133063360) > resizeTime * 1880820936967599723L) {
            Utilities.setWindowMode(resizable?2:1, 2129330093);
         } else if(pendingRefresh) {
            Utilities.repaintWindow(-1432015736);
         }
      }

      Dimension size = getCanvasSize(1501098443);
      // A size that differs from the stored canvas size, or a set resizePending, resizes the
      // canvas and sets the window-mode deadline 500 ms ahead. A resize at 10 000 ms takes effect
      // on the first frame after 10 500 ms, and each further resize pushes the deadline back.
      if(CanvasSize.canvasWidth * -422901581 != size.width || -1895775911 * ResourceHolder.canvasHeight != size.height || resizePending) {
         Utilities.resizeCanvas(1252481702);
         resizeTime = (Utilities.currentTimeMillis(-1601452532) + 500L) * 2479603699772540483L;
         resizePending = false;
      }

      boolean redrawAll = false;
      // A full-redraw request is consumed here: all 100 rectangle redraw flags are set and the
      // screen is cleared before anything is drawn.
      if(fullRedrawRequested) {
         fullRedrawRequested = false;
         redrawAll = true;

         for(int rect = 0; rect < 100; ++rect) {
            rectRedraw[rect] = true;
         }
      }

      if(redrawAll) {
         Utilities.clearScreen((byte)-3);
      }

      // State 0 paints the loading bar with plain AWT straight onto the canvas; the buffer copy at
      // the end runs only for states above 0.
      if(gameState * -202743379 == 0) {
         int percent = -2018124581 * TextUtil.loadingPercent;
         String text = TextUtil.loadingText;
         Color color = null;

         try {
            Graphics graphics = CanvasHolder.canvas.getGraphics();
            // Font and metrics are created on the first loading frame and reused afterwards.
            if(null == AppletException.loadingFont) {
               AppletException.loadingFont = new Font("Helvetica", 1, 13);
               FontDefinition.fontMetrics = CanvasHolder.canvas.getFontMetrics(AppletException.loadingFont);
            }

            if(redrawAll) {
               graphics.setColor(Color.black);
               graphics.fillRect(0, 0, -766150561 * Viewport.width, ColorModel2.canvasHeight * -398584821);
            }

            if(null == color) {
               color = new Color(140, 17, 17);
            }

            try {
               // The 304 by 34 bar image is also created once and redrawn on every loading frame.
               if(null == ImageCache.loadingImage) {
                  ImageCache.loadingImage = CanvasHolder.canvas.createImage(304, 34);
               }

               Graphics imageGraphics = ImageCache.loadingImage.getGraphics();
               // Layout inside the image: an outer frame in the red colour, an inner black frame,
               // a red fill 3 × percent pixels wide from x = 2, and black over the rest of the
               // 300-pixel track. At 40 percent the red covers x 2 to 121 and the black starts at
               // 122, 180 pixels wide.
               imageGraphics.setColor(color);
               imageGraphics.drawRect(0, 0, 303, 33);
               imageGraphics.fillRect(2, 2, 3 * percent, 30);
               imageGraphics.setColor(Color.black);
               imageGraphics.drawRect(1, 1, 301, 31);
               imageGraphics.fillRect(2 + 3 * percent, 2, 300 - 3 * percent, 30);
               imageGraphics.setFont(AppletException.loadingFont);
               imageGraphics.setColor(Color.white);
               // Centres the text: a 100-pixel-wide string starts at x = 102, with its baseline at
               // y = 22.
               imageGraphics.drawString(text, (304 - FontDefinition.fontMetrics.stringWidth(text)) / 2, 22);
               // Centres the image on the canvas: on a canvas whose width and height read as 765
               // and 503, its corner lands at 230, 233.
               graphics.drawImage(ImageCache.loadingImage, Viewport.width * -766150561 / 2 - 152, ColorModel2.canvasHeight * -398584821 / 2 - 18, null);
            } catch (Exception e) {
               // Used when the image cannot be made or drawn: the same bar is painted directly on
               // the canvas, shifted by the same centred corner x, y.
               int x = Viewport.width * -766150561 / 2 - 152;
               int y = -398584821 * ColorModel2.canvasHeight / 2 - 18;
               graphics.setColor(color);
               graphics.drawRect(x, y, 303, 33);
               graphics.fillRect(x + 2, 2 + y, percent * 3, 30);
               graphics.setColor(Color.black);
               graphics.drawRect(x + 1, y + 1, 301, 31);
               graphics.fillRect(3 * percent + (x + 2), 2 + y, 300 - percent * 3, 30);
               graphics.setFont(AppletException.loadingFont);
               graphics.setColor(Color.white);
               graphics.drawString(text, x + (304 - FontDefinition.fontMetrics.stringWidth(text)) / 2, 22 + y);
            }
         } catch (Exception e) {
            // If drawing on the canvas fails too, a repaint is requested instead.
            CanvasHolder.canvas.repaint();
         }
      } else if(gameState * -202743379 == 5) {
         // States 5, 10, 11 and 20 all show the login screen; 10 and 11 reach it through the final
         // else.
         Utilities.drawLoginScreen(LoginAssets.background, ClientText.titleAsset, SizeClass.registry, redrawAll, 554108218);
      } else if(-202743379 * gameState != 10 && gameState * -202743379 != 11) {
         if(gameState * -202743379 == 20) {
            Utilities.drawLoginScreen(LoginAssets.background, ClientText.titleAsset, SizeClass.registry, redrawAll, -961861916);
         } else if(25 == -202743379 * gameState) {
            // Loading-stage text: each stage first raises its total to the remaining count when
            // remaining is larger, so the remaining part never exceeds the whole, and then
            // computes a percentage from total and remaining. The object stage adds 50 to its
            // result, and any other stage shows the plain loading text.
            if(1 == loadingStage * -1343094381) {
               if(-475639683 * regionsRemaining > regionsTotal * -1214771511) {
                  regionsTotal = regionsRemaining * 1630489109;
               }

               int percent = (-609033406 * regionsTotal - 1987819626 * regionsRemaining) / (regionsTotal * -1214771511);
               Utilities.drawLoadingText(LoadingText.loading + ClientText.lineBreak + ClientText.percentPrefix + percent + "%" + ClientText.percentSuffix, false, 314614099);
            } else if(2 == loadingStage * -1343094381) {
               if(-1141242125 * objectsRemaining > -1654805475 * objectsTotal) {
                  objectsTotal = -1919847857 * objectsRemaining;
               }

               int percent = (-1135895126 * objectsTotal - -1227531402 * objectsRemaining) / (objectsTotal * -1654805475) + 50;
               Utilities.drawLoadingText(LoadingText.loading + ClientText.lineBreak + ClientText.percentPrefix + percent + "%" + ClientText.percentSuffix, false, 1864315257);
            } else {
               Utilities.drawLoadingText(LoadingText.loading, false, 561694500);
            }
         } else if(30 == gameState * -202743379) {
            Utilities.drawGame(1676786856);
         } else if(40 == -202743379 * gameState) {
            // State 40 shows the connection-lost text with the retrying line and 45 the
            // please-wait text; any other state draws nothing here.
            Utilities.drawLoadingText(LoadingText.connectionLost + ClientText.lineBreak + LoadingText.retrying, false, 1920871847);
         } else if(45 == gameState * -202743379) {
            Utilities.drawLoadingText(LoadingText.pleaseWait, false, 773488516);
         }
      } else {
         Utilities.drawLoginScreen(LoginAssets.background, ClientText.titleAsset, SizeClass.registry, redrawAll, -961133674);
      }

      // The partial copy runs only in state 30 with no overlays and no full redraw: each rectangle
      // below rectCount flagged in rectDirty is copied from the back buffer and unflagged. Any
      // other state above 0 copies the whole buffer and clears the used flags, since the whole
      // canvas is then current.
      if(30 == -202743379 * gameState && -1770219779 * overlayCount == 0 && !redrawAll) {
         try {
            Graphics graphics = CanvasHolder.canvas.getGraphics();

            for(int rect = 0; rect < rectCount * -1181984659; ++rect) {
               if(rectDirty[rect]) {
                  VertexNormal.screenBuffer.drawRegion(graphics, rectX[rect], rectY[rect], rectWidth[rect], rectHeight[rect], -1690799041);
                  rectDirty[rect] = false;
               }
            }
         } catch (Exception e) {
            CanvasHolder.canvas.repaint();
         }
      } else if(gameState * -202743379 > 0) {
         try {
            Graphics graphics = CanvasHolder.canvas.getGraphics();
            VertexNormal.screenBuffer.drawImage(graphics, 0, 0, 806996001);

            for(int rect = 0; rect < rectCount * -1181984659; ++rect) {
               rectDirty[rect] = false;
            }
         } catch (Exception e) {
            CanvasHolder.canvas.repaint();
         }
      }
   }

   /**
    * Same drawing steps as drawFrame; only the guard values passed to the helpers differ, so the
    * two bodies must be changed together.
    */
   @Override
   protected final void drawClient() {
      if(Utilities.isAudioAvailable(747785516) && audioEnabled && null != SoundTask.current) {
         SoundTask.current.update(-1580045995);
      }

      if(10 == -202743379 * gameState || 20 == -202743379 * gameState || -202743379 * gameState == 30) {
         if(1880820936967599723L * resizeTime != 0L && Utilities.currentTimeMillis(-886681742) > resizeTime * 1880820936967599723L) {
            Utilities.setWindowMode(resizable?2:1, 1900463399);
         } else if(pendingRefresh) {
            Utilities.repaintWindow(1223323877);
         }
      }

      Dimension size = getCanvasSize(-240821425);
      if(CanvasSize.canvasWidth * -422901581 != size.width || -1895775911 * ResourceHolder.canvasHeight != size.height || resizePending) {
         Utilities.resizeCanvas(1252481702);
         resizeTime = (Utilities.currentTimeMillis(-2106490512) + 500L) * 2479603699772540483L;
         resizePending = false;
      }

      boolean redrawAll = false;
      if(fullRedrawRequested) {
         fullRedrawRequested = false;
         redrawAll = true;

         // The loop runs over the fixed size 100, not rectCount, so flags past the used rectangles
         // are set as well.
         for(int rect = 0; rect < 100; ++rect) {
            rectRedraw[rect] = true;
         }
      }

      if(redrawAll) {
         Utilities.clearScreen((byte)-22);
      }

      if(gameState * -202743379 == 0) {
         int percent = -2018124581 * TextUtil.loadingPercent;
         String text = TextUtil.loadingText;
         Color color = null;

         try {
            Graphics graphics = CanvasHolder.canvas.getGraphics();
            if(null == AppletException.loadingFont) {
               AppletException.loadingFont = new Font("Helvetica", 1, 13);
               FontDefinition.fontMetrics = CanvasHolder.canvas.getFontMetrics(AppletException.loadingFont);
            }

            if(redrawAll) {
               graphics.setColor(Color.black);
               graphics.fillRect(0, 0, -766150561 * Viewport.width, ColorModel2.canvasHeight * -398584821);
            }

            if(null == color) {
               color = new Color(140, 17, 17);
            }

            try {
               if(null == ImageCache.loadingImage) {
                  ImageCache.loadingImage = CanvasHolder.canvas.createImage(304, 34);
               }

               Graphics imageGraphics = ImageCache.loadingImage.getGraphics();
               imageGraphics.setColor(color);
               imageGraphics.drawRect(0, 0, 303, 33);
               imageGraphics.fillRect(2, 2, 3 * percent, 30);
               imageGraphics.setColor(Color.black);
               imageGraphics.drawRect(1, 1, 301, 31);
               imageGraphics.fillRect(2 + 3 * percent, 2, 300 - 3 * percent, 30);
               imageGraphics.setFont(AppletException.loadingFont);
               imageGraphics.setColor(Color.white);
               imageGraphics.drawString(text, (304 - FontDefinition.fontMetrics.stringWidth(text)) / 2, 22);
               graphics.drawImage(ImageCache.loadingImage, Viewport.width * -766150561 / 2 - 152, ColorModel2.canvasHeight * -398584821 / 2 - 18, null);
            } catch (Exception e) {
               int x = Viewport.width * -766150561 / 2 - 152;
               int y = -398584821 * ColorModel2.canvasHeight / 2 - 18;
               graphics.setColor(color);
               graphics.drawRect(x, y, 303, 33);
               graphics.fillRect(x + 2, 2 + y, percent * 3, 30);
               graphics.setColor(Color.black);
               graphics.drawRect(x + 1, y + 1, 301, 31);
               graphics.fillRect(3 * percent + (x + 2), 2 + y, 300 - percent * 3, 30);
               graphics.setFont(AppletException.loadingFont);
               graphics.setColor(Color.white);
               graphics.drawString(text, x + (304 - FontDefinition.fontMetrics.stringWidth(text)) / 2, 22 + y);
            }
         } catch (Exception e) {
            CanvasHolder.canvas.repaint();
         }
      } else if(gameState * -202743379 == 5) {
         Utilities.drawLoginScreen(LoginAssets.background, ClientText.titleAsset, SizeClass.registry, redrawAll, 81273860);
      } else if(-202743379 * gameState != 10 && gameState * -202743379 != 11) {
         if(gameState * -202743379 == 20) {
            Utilities.drawLoginScreen(LoginAssets.background, ClientText.titleAsset, SizeClass.registry, redrawAll, -354527750);
         } else if(25 == -202743379 * gameState) {
            if(1 == loadingStage * -1343094381) {
               if(-475639683 * regionsRemaining > regionsTotal * -1214771511) {
                  regionsTotal = regionsRemaining * 1630489109;
               }

               int percent = (-609033406 * regionsTotal - 1987819626 * regionsRemaining) / (regionsTotal * -1214771511);
               Utilities.drawLoadingText(LoadingText.loading + ClientText.lineBreak + ClientText.percentPrefix + percent + "%" + ClientText.percentSuffix, false, 469850089);
            } else if(2 == loadingStage * -1343094381) {
               if(-1141242125 * objectsRemaining > -1654805475 * objectsTotal) {
                  objectsTotal = -1919847857 * objectsRemaining;
               }

               int percent = (-1135895126 * objectsTotal - -1227531402 * objectsRemaining) / (objectsTotal * -1654805475) + 50;
               Utilities.drawLoadingText(LoadingText.loading + ClientText.lineBreak + ClientText.percentPrefix + percent + "%" + ClientText.percentSuffix, false, 1234321958);
            } else {
               Utilities.drawLoadingText(LoadingText.loading, false, 1307408011);
            }
         } else if(30 == gameState * -202743379) {
            Utilities.drawGame(1473207040);
         } else if(40 == -202743379 * gameState) {
            Utilities.drawLoadingText(LoadingText.connectionLost + ClientText.lineBreak + LoadingText.retrying, false, 1027812911);
         } else if(45 == gameState * -202743379) {
            Utilities.drawLoadingText(LoadingText.pleaseWait, false, 584413634);
         }
      } else {
         Utilities.drawLoginScreen(LoginAssets.background, ClientText.titleAsset, SizeClass.registry, redrawAll, -1608036538);
      }

      if(30 == -202743379 * gameState && -1770219779 * overlayCount == 0 && !redrawAll) {
         try {
            Graphics graphics = CanvasHolder.canvas.getGraphics();

            for(int rect = 0; rect < rectCount * -1181984659; ++rect) {
               if(rectDirty[rect]) {
                  // drawRegion copies the area at rectX, rectY, of size rectWidth by rectHeight,
                  // from the back buffer to the canvas graphics.
                  VertexNormal.screenBuffer.drawRegion(graphics, rectX[rect], rectY[rect], rectWidth[rect], rectHeight[rect], 1697010903);
                  rectDirty[rect] = false;
               }
            }
         } catch (Exception e) {
            CanvasHolder.canvas.repaint();
         }
      } else if(gameState * -202743379 > 0) {
         try {
            Graphics graphics = CanvasHolder.canvas.getGraphics();
            VertexNormal.screenBuffer.drawImage(graphics, 0, 0, 2106103602);

            for(int rect = 0; rect < rectCount * -1181984659; ++rect) {
               rectDirty[rect] = false;
            }
         } catch (Exception e) {
            CanvasHolder.canvas.repaint();
         }
      }
   }

   /**
    * Another instance of the drawFrame body, with its own guard values.
    */
   @Override
   protected final void paintFrame() {
      if(Utilities.isAudioAvailable(747785516) && audioEnabled && null != SoundTask.current) {
         SoundTask.current.update(-2039808537);
      }

      if(10 == -202743379 * gameState || 20 == -202743379 * gameState || -202743379 * gameState == 30) {
         if(1880820936967599723L * resizeTime != 0L && Utilities.currentTimeMillis(149130772) > resizeTime * 1880820936967599723L) {
            Utilities.setWindowMode(resizable?2:1, 2058011837);
         } else if(pendingRefresh) {
            Utilities.repaintWindow(-743010426);
         }
      }

      Dimension size = getCanvasSize(63821597);
      if(CanvasSize.canvasWidth * -422901581 != size.width || -1895775911 * ResourceHolder.canvasHeight != size.height || resizePending) {
         Utilities.resizeCanvas(1252481702);
         resizeTime = (Utilities.currentTimeMillis(-338396167) + 500L) * 2479603699772540483L;
         resizePending = false;
      }

      boolean redrawAll = false;
      if(fullRedrawRequested) {
         fullRedrawRequested = false;
         redrawAll = true;

         for(int rect = 0; rect < 100; ++rect) {
            rectRedraw[rect] = true;
         }
      }

      if(redrawAll) {
         Utilities.clearScreen((byte)-127);
      }

      if(gameState * -202743379 == 0) {
         int percent = -2018124581 * TextUtil.loadingPercent;
         String text = TextUtil.loadingText;
         Color color = null;

         try {
            Graphics graphics = CanvasHolder.canvas.getGraphics();
            if(null == AppletException.loadingFont) {
               AppletException.loadingFont = new Font("Helvetica", 1, 13);
               FontDefinition.fontMetrics = CanvasHolder.canvas.getFontMetrics(AppletException.loadingFont);
            }

            if(redrawAll) {
               graphics.setColor(Color.black);
               graphics.fillRect(0, 0, -766150561 * Viewport.width, ColorModel2.canvasHeight * -398584821);
            }

            if(null == color) {
               color = new Color(140, 17, 17);
            }

            try {
               if(null == ImageCache.loadingImage) {
                  ImageCache.loadingImage = CanvasHolder.canvas.createImage(304, 34);
               }

               Graphics imageGraphics = ImageCache.loadingImage.getGraphics();
               imageGraphics.setColor(color);
               imageGraphics.drawRect(0, 0, 303, 33);
               imageGraphics.fillRect(2, 2, 3 * percent, 30);
               imageGraphics.setColor(Color.black);
               imageGraphics.drawRect(1, 1, 301, 31);
               imageGraphics.fillRect(2 + 3 * percent, 2, 300 - 3 * percent, 30);
               imageGraphics.setFont(AppletException.loadingFont);
               imageGraphics.setColor(Color.white);
               imageGraphics.drawString(text, (304 - FontDefinition.fontMetrics.stringWidth(text)) / 2, 22);
               graphics.drawImage(ImageCache.loadingImage, Viewport.width * -766150561 / 2 - 152, ColorModel2.canvasHeight * -398584821 / 2 - 18, null);
            } catch (Exception e) {
               int x = Viewport.width * -766150561 / 2 - 152;
               int y = -398584821 * ColorModel2.canvasHeight / 2 - 18;
               graphics.setColor(color);
               graphics.drawRect(x, y, 303, 33);
               graphics.fillRect(x + 2, 2 + y, percent * 3, 30);
               graphics.setColor(Color.black);
               graphics.drawRect(x + 1, y + 1, 301, 31);
               graphics.fillRect(3 * percent + (x + 2), 2 + y, 300 - percent * 3, 30);
               graphics.setFont(AppletException.loadingFont);
               graphics.setColor(Color.white);
               graphics.drawString(text, x + (304 - FontDefinition.fontMetrics.stringWidth(text)) / 2, 22 + y);
            }
         } catch (Exception e) {
            CanvasHolder.canvas.repaint();
         }
      } else if(gameState * -202743379 == 5) {
         Utilities.drawLoginScreen(LoginAssets.background, ClientText.titleAsset, SizeClass.registry, redrawAll, 267726452);
      } else if(-202743379 * gameState != 10 && gameState * -202743379 != 11) {
         if(gameState * -202743379 == 20) {
            Utilities.drawLoginScreen(LoginAssets.background, ClientText.titleAsset, SizeClass.registry, redrawAll, -1033787121);
         } else if(25 == -202743379 * gameState) {
            if(1 == loadingStage * -1343094381) {
               if(-475639683 * regionsRemaining > regionsTotal * -1214771511) {
                  regionsTotal = regionsRemaining * 1630489109;
               }

               int percent = (-609033406 * regionsTotal - 1987819626 * regionsRemaining) / (regionsTotal * -1214771511);
               // The text is the loading word, a line break, then the prefix, the number, a
               // percent sign and the suffix; false is passed through to drawLoadingText
               // unchanged.
               Utilities.drawLoadingText(LoadingText.loading + ClientText.lineBreak + ClientText.percentPrefix + percent + "%" + ClientText.percentSuffix, false, 1546292178);
            } else if(2 == loadingStage * -1343094381) {
               if(-1141242125 * objectsRemaining > -1654805475 * objectsTotal) {
                  objectsTotal = -1919847857 * objectsRemaining;
               }

               int percent = (-1135895126 * objectsTotal - -1227531402 * objectsRemaining) / (objectsTotal * -1654805475) + 50;
               Utilities.drawLoadingText(LoadingText.loading + ClientText.lineBreak + ClientText.percentPrefix + percent + "%" + ClientText.percentSuffix, false, 1516292139);
            } else {
               Utilities.drawLoadingText(LoadingText.loading, false, 2127607890);
            }
         } else if(30 == gameState * -202743379) {
            Utilities.drawGame(156409167);
         } else if(40 == -202743379 * gameState) {
            Utilities.drawLoadingText(LoadingText.connectionLost + ClientText.lineBreak + LoadingText.retrying, false, 552661346);
         } else if(45 == gameState * -202743379) {
            Utilities.drawLoadingText(LoadingText.pleaseWait, false, 1042649340);
         }
      } else {
         Utilities.drawLoginScreen(LoginAssets.background, ClientText.titleAsset, SizeClass.registry, redrawAll, -1324207655);
      }

      if(30 == -202743379 * gameState && -1770219779 * overlayCount == 0 && !redrawAll) {
         try {
            Graphics graphics = CanvasHolder.canvas.getGraphics();

            for(int rect = 0; rect < rectCount * -1181984659; ++rect) {
               if(rectDirty[rect]) {
                  VertexNormal.screenBuffer.drawRegion(graphics, rectX[rect], rectY[rect], rectWidth[rect], rectHeight[rect], 1680198478);
                  rectDirty[rect] = false;
               }
            }
         } catch (Exception e) {
            CanvasHolder.canvas.repaint();
         }
      } else if(gameState * -202743379 > 0) {
         try {
            Graphics graphics = CanvasHolder.canvas.getGraphics();
            // The whole-buffer copy draws the back buffer with its top-left corner at the canvas
            // origin.
            VertexNormal.screenBuffer.drawImage(graphics, 0, 0, 1700197042);

            for(int rect = 0; rect < rectCount * -1181984659; ++rect) {
               rectDirty[rect] = false;
            }
         } catch (Exception e) {
            CanvasHolder.canvas.repaint();
         }
      }
   }

   /**
    * Same frame steps as drawFrame, with its own guard values.
    */
   @Override
   protected final void renderFrame() {
      if(Utilities.isAudioAvailable(747785516) && audioEnabled && null != SoundTask.current) {
         SoundTask.current.update(-969147887);
      }

      if(10 == -202743379 * gameState || 20 == -202743379 * gameState || -202743379 * gameState == 30) {
         if(1880820936967599723L * resizeTime != 0L && Utilities.currentTimeMillis(-1471813292) > resizeTime * 1880820936967599723L) {
            Utilities.setWindowMode(resizable?2:1, 295430436);
         } else if(pendingRefresh) {
            Utilities.repaintWindow(1680249644);
         }
      }

      Dimension size = getCanvasSize(-1962288431);
      if(CanvasSize.canvasWidth * -422901581 != size.width || -1895775911 * ResourceHolder.canvasHeight != size.height || resizePending) {
         Utilities.resizeCanvas(1252481702);
         resizeTime = (Utilities.currentTimeMillis(1662235502) + 500L) * 2479603699772540483L;
         resizePending = false;
      }

      boolean redrawAll = false;
      if(fullRedrawRequested) {
         fullRedrawRequested = false;
         redrawAll = true;

         for(int rect = 0; rect < 100; ++rect) {
            rectRedraw[rect] = true;
         }
      }

      if(redrawAll) {
         Utilities.clearScreen((byte)-103);
      }

      if(gameState * -202743379 == 0) {
         int percent = -2018124581 * TextUtil.loadingPercent;
         String text = TextUtil.loadingText;
         Color color = null;

         try {
            Graphics graphics = CanvasHolder.canvas.getGraphics();
            if(null == AppletException.loadingFont) {
               AppletException.loadingFont = new Font("Helvetica", 1, 13);
               FontDefinition.fontMetrics = CanvasHolder.canvas.getFontMetrics(AppletException.loadingFont);
            }

            // On a full redraw the whole canvas is filled black first, so whatever an earlier
            // state drew is gone before the bar appears.
            if(redrawAll) {
               graphics.setColor(Color.black);
               graphics.fillRect(0, 0, -766150561 * Viewport.width, ColorModel2.canvasHeight * -398584821);
            }

            if(null == color) {
               color = new Color(140, 17, 17);
            }

            try {
               if(null == ImageCache.loadingImage) {
                  ImageCache.loadingImage = CanvasHolder.canvas.createImage(304, 34);
               }

               Graphics imageGraphics = ImageCache.loadingImage.getGraphics();
               imageGraphics.setColor(color);
               imageGraphics.drawRect(0, 0, 303, 33);
               imageGraphics.fillRect(2, 2, 3 * percent, 30);
               imageGraphics.setColor(Color.black);
               imageGraphics.drawRect(1, 1, 301, 31);
               imageGraphics.fillRect(2 + 3 * percent, 2, 300 - 3 * percent, 30);
               imageGraphics.setFont(AppletException.loadingFont);
               imageGraphics.setColor(Color.white);
               imageGraphics.drawString(text, (304 - FontDefinition.fontMetrics.stringWidth(text)) / 2, 22);
               graphics.drawImage(ImageCache.loadingImage, Viewport.width * -766150561 / 2 - 152, ColorModel2.canvasHeight * -398584821 / 2 - 18, null);
            } catch (Exception e) {
               int x = Viewport.width * -766150561 / 2 - 152;
               int y = -398584821 * ColorModel2.canvasHeight / 2 - 18;
               graphics.setColor(color);
               graphics.drawRect(x, y, 303, 33);
               graphics.fillRect(x + 2, 2 + y, percent * 3, 30);
               graphics.setColor(Color.black);
               graphics.drawRect(x + 1, y + 1, 301, 31);
               graphics.fillRect(3 * percent + (x + 2), 2 + y, 300 - percent * 3, 30);
               graphics.setFont(AppletException.loadingFont);
               graphics.setColor(Color.white);
               graphics.drawString(text, x + (304 - FontDefinition.fontMetrics.stringWidth(text)) / 2, 22 + y);
            }
         } catch (Exception e) {
            CanvasHolder.canvas.repaint();
         }
      } else if(gameState * -202743379 == 5) {
         Utilities.drawLoginScreen(LoginAssets.background, ClientText.titleAsset, SizeClass.registry, redrawAll, -966881630);
      } else if(-202743379 * gameState != 10 && gameState * -202743379 != 11) {
         if(gameState * -202743379 == 20) {
            Utilities.drawLoginScreen(LoginAssets.background, ClientText.titleAsset, SizeClass.registry, redrawAll, 432534565);
         } else if(25 == -202743379 * gameState) {
            if(1 == loadingStage * -1343094381) {
               if(-475639683 * regionsRemaining > regionsTotal * -1214771511) {
                  regionsTotal = regionsRemaining * 1630489109;
               }

               int percent = (-609033406 * regionsTotal - 1987819626 * regionsRemaining) / (regionsTotal * -1214771511);
               Utilities.drawLoadingText(LoadingText.loading + ClientText.lineBreak + ClientText.percentPrefix + percent + "%" + ClientText.percentSuffix, false, 1680567418);
            } else if(2 == loadingStage * -1343094381) {
               if(-1141242125 * objectsRemaining > -1654805475 * objectsTotal) {
                  objectsTotal = -1919847857 * objectsRemaining;
               }

               int percent = (-1135895126 * objectsTotal - -1227531402 * objectsRemaining) / (objectsTotal * -1654805475) + 50;
               Utilities.drawLoadingText(LoadingText.loading + ClientText.lineBreak + ClientText.percentPrefix + percent + "%" + ClientText.percentSuffix, false, 584761688);
            } else {
               Utilities.drawLoadingText(LoadingText.loading, false, 879529561);
            }
         } else if(30 == gameState * -202743379) {
            Utilities.drawGame(619990489);
         } else if(40 == -202743379 * gameState) {
            Utilities.drawLoadingText(LoadingText.connectionLost + ClientText.lineBreak + LoadingText.retrying, false, 948746040);
         } else if(45 == gameState * -202743379) {
            Utilities.drawLoadingText(LoadingText.pleaseWait, false, 846681975);
         }
      } else {
         Utilities.drawLoginScreen(LoginAssets.background, ClientText.titleAsset, SizeClass.registry, redrawAll, -717394826);
      }

      if(30 == -202743379 * gameState && -1770219779 * overlayCount == 0 && !redrawAll) {
         try {
            Graphics graphics = CanvasHolder.canvas.getGraphics();

            for(int rect = 0; rect < rectCount * -1181984659; ++rect) {
               if(rectDirty[rect]) {
                  VertexNormal.screenBuffer.drawRegion(graphics, rectX[rect], rectY[rect], rectWidth[rect], rectHeight[rect], 1762145401);
                  rectDirty[rect] = false;
               }
            }
         } catch (Exception e) {
            CanvasHolder.canvas.repaint();
         }
      } else if(gameState * -202743379 > 0) {
         try {
            Graphics graphics = CanvasHolder.canvas.getGraphics();
            VertexNormal.screenBuffer.drawImage(graphics, 0, 0, 1646858564);

            for(int rect = 0; rect < rectCount * -1181984659; ++rect) {
               rectDirty[rect] = false;
            }
         } catch (Exception e) {
            CanvasHolder.canvas.repaint();
         }
      }
   }

   /**
    * Same teardown as shutdown, with no guard argument and its own guard values for the helpers.
    */
   @Override
   protected final void shutdownClient() {
      if(SharedBuffers.toolkit.isActive(1086486714)) {
         SharedBuffers.toolkit.stop(-1378036769);
      }

      if(null != LocationDefinition.landscapeLoader) {
         LocationDefinition.landscapeLoader.running = false;
      }

      LocationDefinition.landscapeLoader = null;
      if(null != TaskRunner.worker) {
         TaskRunner.worker.stop(-619005041);
         TaskRunner.worker = null;
      }

      if(InputState.instance != null) {
         synchronized(InputState.instance) {
            InputState.instance = null;
         }
      }

      // Audio is stopped after input is detached and before the sound task and mixer are shut
      // down.
      Utilities.stopAudio((byte)43);
      ColorDefinition.wheelHandler = null;
      if(SoundTask.current != null) {
         SoundTask.current.shutdown(-365014465);
      }

      if(null != mixer) {
         mixer.close(-1694836966);
      }

      if(OverlayDefinition.renderer != null) {
         OverlayDefinition.renderer.stop(-619005041);
      }

      Utilities.closeCache(-1097917528);
      Utilities.clearCaches((byte)25);
   }

   /**
    * Same teardown as shutdown, with its own guard values.
    */
   @Override
   protected final void releaseResources() {
      if(SharedBuffers.toolkit.isActive(877559786)) {
         SharedBuffers.toolkit.stop(-1030646763);
      }

      if(null != LocationDefinition.landscapeLoader) {
         LocationDefinition.landscapeLoader.running = false;
      }

      LocationDefinition.landscapeLoader = null;
      if(null != TaskRunner.worker) {
         TaskRunner.worker.stop(-619005041);
         // The worker reference is cleared once stopped, so a later teardown call skips it.
         TaskRunner.worker = null;
      }

      if(InputState.instance != null) {
         synchronized(InputState.instance) {
            InputState.instance = null;
         }
      }

      Utilities.stopAudio((byte)29);
      ColorDefinition.wheelHandler = null;
      if(SoundTask.current != null) {
         SoundTask.current.shutdown(-1924084010);
      }

      if(null != mixer) {
         mixer.close(-142380571);
      }

      if(OverlayDefinition.renderer != null) {
         OverlayDefinition.renderer.stop(-619005041);
      }

      Utilities.closeCache(784587420);
      Utilities.clearCaches((byte)25);
   }

   /**
    * Same start-up steps as init with only the guard values changed; its storeId and
    * directory-name multipliers match init's.
    */
   @Override
   public final void initialize() {
      if(!isHostAllowed((byte)2)) {
         return;
      }

      Tag[] tags = new Tag[]{Tag.Type4, Tag.Type11, Tag.Type6, Tag.Type7, Tag.Type8, Tag.Type1, Tag.Type3, Tag.Type15, Tag.Type12, Tag.Type9, Tag.Type10, Tag.Type13, Tag.Type2, Tag.Type14, Tag.Type5};

      for(int index = 0; index < tags.length; ++index) {
         Tag tag = tags[index];
         String value = getParameter(tag.code);
         if(value != null) {
            switch(Integer.parseInt(tag.code)) {
            case 1:
               if(value.equalsIgnoreCase(ClientText.trueText)) {
               }
               break;
            case 2:
               StateSlot.serverIndex = Integer.parseInt(value) * 942891477;
               break;
            case 3:
               worldId = Integer.parseInt(value) * 1305072993;
               break;
            case 4:
               worldFlags = Integer.parseInt(value) * 1020001717;
               break;
            case 5:
               languageId = Integer.parseInt(value) * 1118577305;
               break;
            case 7:
               sessionToken = value;
               break;
            case 8: {
               int modeId = Integer.parseInt(value);
               GameMode[] modes = Utilities.getGameModes(-466141510);
               int modeIndex = 0;
               GameMode found;
               while(true) {
                  if(modeIndex >= modes.length) {
                     found = null;
                     break;
                  }

                  GameMode candidate = modes[modeIndex];
                  if(candidate.id * 1160516043 == modeId) {
                     found = candidate;
                     break;
                  }

                  ++modeIndex;
               }

               currentMode = found;
               break;
            }
            case 10:
               affiliateId = Integer.parseInt(value) * -517898277;
               break;
            case 12:
               SortEntry.environment = (Environment)Utilities.findById(new Environment[]{Environment.PRIMARY, Environment.SECONDARY, Environment.STAGING, Environment.LOCAL, Environment.BETA, Environment.TEST}, Integer.parseInt(value), 656668847);
               if(SortEntry.environment == Environment.LOCAL) {
                  VertexNormal.cache = Cache2.primary;
               } else {
                  VertexNormal.cache = Cache2.fallback;
               }
               break;
            case 13:
               if(value.equalsIgnoreCase(ClientText.trueText)) {
                  membersEnabled = true;
               } else {
                  membersEnabled = false;
               }
               break;
            case 14:
               buildType = Integer.parseInt(value) * 2124855863;
               break;
            case 15:
               NamedEntry.label = value;
               break;
            default:
               break;
            }
         }
      }

      ClientFlags.debugEnabled = false;
      startupDone = false;
      HostInfo.codeHost = getCodeBase().getHost();
      String modeName = currentMode.name;
      int storeIndex = 0;

      try {
         CacheFiles.indexCount = -641108688;
         CacheConfig.storeId = storeIndex * -677305143;

         try {
            StringHolder.osName = System.getProperty("os.name");
         } catch (Exception e) {
            StringHolder.osName = "Unknown";
         }

         TextureSet.osNameLower = StringHolder.osName.toLowerCase();

         try {
            CacheFiles.homeDirectory = System.getProperty("user.home");
            if(null != CacheFiles.homeDirectory) {
               CacheFiles.homeDirectory = CacheFiles.homeDirectory + "/";
            }
         } catch (Exception e) {
         }

         try {
            if(TextureSet.osNameLower.startsWith("win")) {
               if(CacheFiles.homeDirectory == null) {
                  CacheFiles.homeDirectory = System.getenv("USERPROFILE");
               }
            } else if(CacheFiles.homeDirectory == null) {
               CacheFiles.homeDirectory = System.getenv("HOME");
            }

            if(CacheFiles.homeDirectory != null) {
               CacheFiles.homeDirectory = CacheFiles.homeDirectory + "/";
            }
         } catch (Exception e) {
         }

         if(CacheFiles.homeDirectory == null) {
            CacheFiles.homeDirectory = "~/";
         }

         CacheFiles.searchPaths = new String[]{"c:/rscache/", "/rscache/", "c:/windows/", "c:/winnt/", "c:/", CacheFiles.homeDirectory, "/tmp/", ""};
         Settings.cacheDirNames = new String[]{".examplesoft_cache_" + -1434962567 * CacheConfig.storeId, ".file_store_" + CacheConfig.storeId * -1434962567};

         // try up to four cache directories until one holds only usable files
         int attempt = 0;
         nextDirectory:
         while(attempt < 4) {
            CacheFiles.cacheDirectory = Utilities.getCacheDirectory("oldschool", modeName, attempt, -1178161429);
            if(!CacheFiles.cacheDirectory.exists()) {
               CacheFiles.cacheDirectory.mkdirs();
            }

            File[] files = CacheFiles.cacheDirectory.listFiles();
            if(null == files) {
               break;
            }

            for(int fileIndex = 0; fileIndex < files.length; ++fileIndex) {
               if(!Utilities.isFileUsable(files[fileIndex], false, -509004222)) {
                  ++attempt;
                  continue nextDirectory;
               }
            }
            break;
         }

         Utilities.setCacheDirectory(CacheFiles.cacheDirectory, -71462362);

         try {
            File file = new File(CacheFiles.homeDirectory, "random.dat");
            if(!file.exists()) {
               search:
               for(int nameIndex = 0; nameIndex < Settings.cacheDirNames.length; ++nameIndex) {
                  for(int pathIndex = 0; pathIndex < CacheFiles.searchPaths.length; ++pathIndex) {
                     // Each candidate is the search path, the directory name, the platform
                     // separator and random.dat joined into one string.
                     File candidate = new File(CacheFiles.searchPaths[pathIndex] + Settings.cacheDirNames[nameIndex] + File.separatorChar + "random.dat");
                     if(candidate.exists()) {
                        CacheFiles.randomFile = new StreamBuffer(new FileStore(candidate, "rw", 25L), 24, 0);
                        break search;
                     }
                  }
               }
            } else {
               CacheFiles.randomFile = new StreamBuffer(new FileStore(file, "rw", 25L), 24, 0);
            }

            if(null == CacheFiles.randomFile) {
               // touch the file so that it exists before it is opened
               RandomAccessFile raf = new RandomAccessFile(file, "rw");
               int first = raf.read();
               raf.seek(0L);
               raf.write(first);
               raf.seek(0L);
               raf.close();
               CacheFiles.randomFile = new StreamBuffer(new FileStore(file, "rw", 25L), 24, 0);
            }
         } catch (IOException e) {
         }

         CacheFiles.dataFile = new StreamBuffer(new FileStore(Utilities.getCacheFile("main_file_cache.dat2", -1963070812), "rw", 1048576000L), 5200, 0);
         CacheFiles.masterIndex = new StreamBuffer(new FileStore(Utilities.getCacheFile("main_file_cache.idx255", -1807192959), "rw", 1048576L), 6000, 0);
         SoundBank.indexFiles = new StreamBuffer[CacheFiles.indexCount * 1899349211];

         for(int indexId = 0; indexId < 1899349211 * CacheFiles.indexCount; ++indexId) {
            SoundBank.indexFiles[indexId] = new StreamBuffer(new FileStore(Utilities.getCacheFile("main_file_cache.idx" + indexId, -1525303146), "rw", 1048576L), 6000, 0);
         }
      } catch (Exception e) {
         Utilities.reportError(null, e, 1611781199);
      }

      instance = this;
      startClient(765, 503, 115, (byte)95);
   }

   /**
    * Prepares the client after start-up: derives the content-server ports, installs tables and
    * input listeners, builds the sound bank on the opened cache stores, loads saved preferences
    * and applies their window mode. It relies on the stores and environment set by a start-up
    * method.
    */
   @Override
   protected final void setUp() {
      // When the build type reads as 0 the ports are 43594 and 443; otherwise both depend on
      // worldId, so world 1 gives 40001 and 50001. serverPort starts on the first of the two.
      CompressionState.primaryPort = (0 == buildType * 1796217735?43594:40000 + worldId * 1456836257) * 1544252895;
      ChunkProcessor.fallbackPort = (0 == 1796217735 * buildType?443:worldId * 1456836257 + 50000) * 478253731;
      ChatMessage.serverPort = CompressionState.primaryPort * 1387292271;
      // The shared lookup tables are pointed at DefaultTables before initTables runs.
      FontDefinition.glyphWidths = DefaultTables.widths;
      ShortTables.values = DefaultTables.values;
      ResourceCache.palette = DefaultTables.palette;
      TableHolder.limits = DefaultTables.limits;
      Utilities.initTables((byte)-118);
      Utilities.attachKeyListener(CanvasHolder.canvas, -745805219);
      Utilities.attachMouseListener(CanvasHolder.canvas, -2129152286);
      // createWheelHandler may return null; then no wheel is attached and each update tick leaves
      // scrollAmount as it was.
      ColorDefinition.wheelHandler = Utilities.createWheelHandler(110476886);
      if(ColorDefinition.wheelHandler != null) {
         ColorDefinition.wheelHandler.attach(CanvasHolder.canvas, 2138938026);
      }

      // Built on the data and idx255 stores opened at start-up, with 255 and 500000 as its first
      // and last arguments.
      AudioState.soundBank = new SoundBank(255, CacheFiles.dataFile, CacheFiles.masterIndex, 500000);
      FileStore prefsFile = null;
      // Defaults that are kept when the preferences file cannot be opened, read or parsed.
      Settings preferences = new Settings();

      try {
         prefsFile = Utilities.openPreferences("", SortEntry.environment.cacheName, false, 649444961);
         // The buffer is sized from the file length, cast to int.
         byte[] bytes = new byte[(int)prefsFile.size(1390129103)];

         int read;
         // One readBytes call may return fewer bytes than asked, so reading loops until the buffer
         // is full: a 40-byte file might arrive as 32 bytes and then 8. A -1 before the end
         // throws, and the catch keeps the defaults.
         for(int offset = 0; offset < bytes.length; offset += read) {
            read = prefsFile.readBytes(bytes, offset, bytes.length - offset, (byte)-96);
            if(-1 == read) {
               throw new IOException();
            }
         }

         preferences = new Settings(new Buffer(bytes));
      } catch (Exception e) {
      }

      try {
         // Closed in its own try, so a failed close cannot discard preferences already parsed.
         if(prefsFile != null) {
            prefsFile.closeFile(-1071014870);
         }
      } catch (Exception e) {
      }

      GzipInflater.settings = preferences;
      ClipboardHolder.clipboard = getToolkit().getSystemClipboard();
      ClientContext.client = this;
      ClientContext.label = AudioMixer.label;
      // Any non-zero build type turns devMode on; nothing here turns it off.
      if(0 != 1796217735 * buildType) {
         devMode = true;
      }

      // The saved window mode is applied last, after the preferences are installed.
      Utilities.setWindowMode(GzipInflater.settings.windowMode * 2061921183, 880601501);
   }

   @Override
   protected final void onIdleTick() {
   }

   /**
    * Same set-up steps as setUp, taking a guard argument; the helper guard values differ.
    */
   @Override
   protected final void setUpGame(int guard) {
      // The two port candidates come from buildType and worldId. serverPort starts on the first, and
      // handleConnectError flips between the two after each failed attempt.
      CompressionState.primaryPort = (0 == buildType * 1796217735?43594:40000 + worldId * 1456836257) * 1544252895;
      ChunkProcessor.fallbackPort = (0 == 1796217735 * buildType?443:worldId * 1456836257 + 50000) * 478253731;
      ChatMessage.serverPort = CompressionState.primaryPort * 1387292271;
      FontDefinition.glyphWidths = DefaultTables.widths;
      ShortTables.values = DefaultTables.values;
      ResourceCache.palette = DefaultTables.palette;
      TableHolder.limits = DefaultTables.limits;
      Utilities.initTables((byte)-67);
      Utilities.attachKeyListener(CanvasHolder.canvas, -1862956984);
      Utilities.attachMouseListener(CanvasHolder.canvas, -729424280);
      ColorDefinition.wheelHandler = Utilities.createWheelHandler(19097746);
      if(ColorDefinition.wheelHandler != null) {
         ColorDefinition.wheelHandler.attach(CanvasHolder.canvas, 2083947646);
      }

      AudioState.soundBank = new SoundBank(255, CacheFiles.dataFile, CacheFiles.masterIndex, 500000);
      FileStore prefsFile = null;
      Settings preferences = new Settings();

      try {
         // The preferences file is chosen by the environment's cacheName, so SortEntry.environment
         // must be set before this runs.
         prefsFile = Utilities.openPreferences("", SortEntry.environment.cacheName, false, -59863568);
         byte[] bytes = new byte[(int)prefsFile.size(1390129103)];

         int read;
         for(int offset = 0; offset < bytes.length; offset += read) {
            read = prefsFile.readBytes(bytes, offset, bytes.length - offset, (byte)68);
            if(-1 == read) {
               throw new IOException();
            }
         }

         preferences = new Settings(new Buffer(bytes));
      } catch (Exception e) {
      }

      try {
         if(prefsFile != null) {
            prefsFile.closeFile(-970270028);
         }
      } catch (Exception e) {
      }

      // Preferences are published through GzipInflater.settings, where the window-mode call below
      // reads them.
      GzipInflater.settings = preferences;
      ClipboardHolder.clipboard = getToolkit().getSystemClipboard();
      ClientContext.client = this;
      ClientContext.label = AudioMixer.label;
      if(0 != 1796217735 * buildType) {
         devMode = true;
      }

      Utilities.setWindowMode(GzipInflater.settings.windowMode * 2061921183, -549269032);
   }

   /**
    * Same teardown as shutdown, with its own guard values.
    */
   @Override
   protected final void disposeResources() {
      if(SharedBuffers.toolkit.isActive(1743098934)) {
         SharedBuffers.toolkit.stop(-1939966113);
      }

      if(null != LocationDefinition.landscapeLoader) {
         LocationDefinition.landscapeLoader.running = false;
      }

      LocationDefinition.landscapeLoader = null;
      if(null != TaskRunner.worker) {
         TaskRunner.worker.stop(-619005041);
         TaskRunner.worker = null;
      }

      if(InputState.instance != null) {
         synchronized(InputState.instance) {
            InputState.instance = null;
         }
      }

      Utilities.stopAudio((byte)72);
      ColorDefinition.wheelHandler = null;
      if(SoundTask.current != null) {
         SoundTask.current.shutdown(-805414910);
      }

      if(null != mixer) {
         // The mixer is closed after the sound task has been shut down.
         mixer.close(-92278335);
      }

      if(OverlayDefinition.renderer != null) {
         OverlayDefinition.renderer.stop(-619005041);
      }

      Utilities.closeCache(1027638547);
      Utilities.clearCaches((byte)25);
   }

   /**
    * Same frame steps as drawFrame, taking a guard argument.
    */
   @Override
   protected final void draw(int guard) {
      if(Utilities.isAudioAvailable(747785516) && audioEnabled && null != SoundTask.current) {
         SoundTask.current.update(-1071314735);
      }

      if(10 == -202743379 * gameState || 20 == -202743379 * gameState || -202743379 * gameState == 30) {
         if(1880820936967599723L * resizeTime != 0L && Utilities.currentTimeMillis(-630433161) > resizeTime * 1880820936967599723L) {
            Utilities.setWindowMode(resizable?2:1, 771101031);
         } else if(pendingRefresh) {
            Utilities.repaintWindow(119441560);
         }
      }

      Dimension size = getCanvasSize(1233172868);
      if(CanvasSize.canvasWidth * -422901581 != size.width || -1895775911 * ResourceHolder.canvasHeight != size.height || resizePending) {
         Utilities.resizeCanvas(1252481702);
         // A canvas that keeps changing size, say every 200 ms, keeps moving the deadline, so the
         // window-mode call waits until 500 ms after the last change.
         resizeTime = (Utilities.currentTimeMillis(-2145604621) + 500L) * 2479603699772540483L;
         resizePending = false;
      }

      boolean redrawAll = false;
      if(fullRedrawRequested) {
         fullRedrawRequested = false;
         redrawAll = true;

         for(int rect = 0; rect < 100; ++rect) {
            rectRedraw[rect] = true;
         }
      }

      if(redrawAll) {
         Utilities.clearScreen((byte)-2);
      }

      if(gameState * -202743379 == 0) {
         int percent = -2018124581 * TextUtil.loadingPercent;
         String text = TextUtil.loadingText;
         Color color = null;

         try {
            Graphics graphics = CanvasHolder.canvas.getGraphics();
            if(null == AppletException.loadingFont) {
               AppletException.loadingFont = new Font("Helvetica", 1, 13);
               FontDefinition.fontMetrics = CanvasHolder.canvas.getFontMetrics(AppletException.loadingFont);
            }

            if(redrawAll) {
               graphics.setColor(Color.black);
               graphics.fillRect(0, 0, -766150561 * Viewport.width, ColorModel2.canvasHeight * -398584821);
            }

            // color is null at this point on every loading frame, so a new red Color is created
            // each time.
            if(null == color) {
               color = new Color(140, 17, 17);
            }

            try {
               if(null == ImageCache.loadingImage) {
                  ImageCache.loadingImage = CanvasHolder.canvas.createImage(304, 34);
               }

               Graphics imageGraphics = ImageCache.loadingImage.getGraphics();
               imageGraphics.setColor(color);
               imageGraphics.drawRect(0, 0, 303, 33);
               imageGraphics.fillRect(2, 2, 3 * percent, 30);
               imageGraphics.setColor(Color.black);
               imageGraphics.drawRect(1, 1, 301, 31);
               imageGraphics.fillRect(2 + 3 * percent, 2, 300 - 3 * percent, 30);
               imageGraphics.setFont(AppletException.loadingFont);
               imageGraphics.setColor(Color.white);
               imageGraphics.drawString(text, (304 - FontDefinition.fontMetrics.stringWidth(text)) / 2, 22);
               graphics.drawImage(ImageCache.loadingImage, Viewport.width * -766150561 / 2 - 152, ColorModel2.canvasHeight * -398584821 / 2 - 18, null);
            } catch (Exception e) {
               int x = Viewport.width * -766150561 / 2 - 152;
               int y = -398584821 * ColorModel2.canvasHeight / 2 - 18;
               graphics.setColor(color);
               graphics.drawRect(x, y, 303, 33);
               graphics.fillRect(x + 2, 2 + y, percent * 3, 30);
               graphics.setColor(Color.black);
               graphics.drawRect(x + 1, y + 1, 301, 31);
               graphics.fillRect(3 * percent + (x + 2), 2 + y, 300 - percent * 3, 30);
               graphics.setFont(AppletException.loadingFont);
               graphics.setColor(Color.white);
               graphics.drawString(text, x + (304 - FontDefinition.fontMetrics.stringWidth(text)) / 2, 22 + y);
            }
         } catch (Exception e) {
            CanvasHolder.canvas.repaint();
         }
      } else if(gameState * -202743379 == 5) {
         Utilities.drawLoginScreen(LoginAssets.background, ClientText.titleAsset, SizeClass.registry, redrawAll, -1101633612);
      } else if(-202743379 * gameState != 10 && gameState * -202743379 != 11) {
         if(gameState * -202743379 == 20) {
            Utilities.drawLoginScreen(LoginAssets.background, ClientText.titleAsset, SizeClass.registry, redrawAll, -1306371839);
         } else if(25 == -202743379 * gameState) {
            if(1 == loadingStage * -1343094381) {
               if(-475639683 * regionsRemaining > regionsTotal * -1214771511) {
                  regionsTotal = regionsRemaining * 1630489109;
               }

               int percent = (-609033406 * regionsTotal - 1987819626 * regionsRemaining) / (regionsTotal * -1214771511);
               Utilities.drawLoadingText(LoadingText.loading + ClientText.lineBreak + ClientText.percentPrefix + percent + "%" + ClientText.percentSuffix, false, 2106139990);
            } else if(2 == loadingStage * -1343094381) {
               if(-1141242125 * objectsRemaining > -1654805475 * objectsTotal) {
                  objectsTotal = -1919847857 * objectsRemaining;
               }

               int percent = (-1135895126 * objectsTotal - -1227531402 * objectsRemaining) / (objectsTotal * -1654805475) + 50;
               Utilities.drawLoadingText(LoadingText.loading + ClientText.lineBreak + ClientText.percentPrefix + percent + "%" + ClientText.percentSuffix, false, 1845482146);
            } else {
               Utilities.drawLoadingText(LoadingText.loading, false, 466542577);
            }
         } else if(30 == gameState * -202743379) {
            Utilities.drawGame(328876812);
         } else if(40 == -202743379 * gameState) {
            Utilities.drawLoadingText(LoadingText.connectionLost + ClientText.lineBreak + LoadingText.retrying, false, 710738302);
         } else if(45 == gameState * -202743379) {
            Utilities.drawLoadingText(LoadingText.pleaseWait, false, 431883582);
         }
      } else {
         Utilities.drawLoginScreen(LoginAssets.background, ClientText.titleAsset, SizeClass.registry, redrawAll, -1065205647);
      }

      if(30 == -202743379 * gameState && -1770219779 * overlayCount == 0 && !redrawAll) {
         try {
            Graphics graphics = CanvasHolder.canvas.getGraphics();

            for(int rect = 0; rect < rectCount * -1181984659; ++rect) {
               if(rectDirty[rect]) {
                  VertexNormal.screenBuffer.drawRegion(graphics, rectX[rect], rectY[rect], rectWidth[rect], rectHeight[rect], -1610060208);
                  rectDirty[rect] = false;
               }
            }
         } catch (Exception e) {
            CanvasHolder.canvas.repaint();
         }
      } else if(gameState * -202743379 > 0) {
         try {
            Graphics graphics = CanvasHolder.canvas.getGraphics();
            VertexNormal.screenBuffer.drawImage(graphics, 0, 0, 671564681);

            for(int rect = 0; rect < rectCount * -1181984659; ++rect) {
               rectDirty[rect] = false;
            }
         } catch (Exception e) {
            CanvasHolder.canvas.repaint();
         }
      }
   }

   /**
    * Same start-up steps as init, including init's guard byte 8 for startClient.
    */
   @Override
   public final void startUp() {
      if(!isHostAllowed((byte)-56)) {
         return;
      }

      Tag[] tags = new Tag[]{Tag.Type4, Tag.Type11, Tag.Type6, Tag.Type7, Tag.Type8, Tag.Type1, Tag.Type3, Tag.Type15, Tag.Type12, Tag.Type9, Tag.Type10, Tag.Type13, Tag.Type2, Tag.Type14, Tag.Type5};

      for(int index = 0; index < tags.length; ++index) {
         Tag tag = tags[index];
         String value = getParameter(tag.code);
         if(value != null) {
            switch(Integer.parseInt(tag.code)) {
            case 1:
               if(value.equalsIgnoreCase(ClientText.trueText)) {
               }
               break;
            case 2:
               StateSlot.serverIndex = Integer.parseInt(value) * 942891477;
               break;
            case 3:
               worldId = Integer.parseInt(value) * 1305072993;
               break;
            case 4:
               worldFlags = Integer.parseInt(value) * 1020001717;
               break;
            case 5:
               languageId = Integer.parseInt(value) * 1118577305;
               break;
            case 7:
               sessionToken = value;
               break;
            case 8: {
               int modeId = Integer.parseInt(value);
               GameMode[] modes = Utilities.getGameModes(381411731);
               int modeIndex = 0;
               GameMode found;
               while(true) {
                  if(modeIndex >= modes.length) {
                     found = null;
                     break;
                  }

                  GameMode candidate = modes[modeIndex];
                  if(candidate.id * 1160516043 == modeId) {
                     found = candidate;
                     break;
                  }

                  ++modeIndex;
               }

               currentMode = found;
               break;
            }
            case 10:
               affiliateId = Integer.parseInt(value) * -517898277;
               break;
            case 12:
               SortEntry.environment = (Environment)Utilities.findById(new Environment[]{Environment.PRIMARY, Environment.SECONDARY, Environment.STAGING, Environment.LOCAL, Environment.BETA, Environment.TEST}, Integer.parseInt(value), 535137940);
               if(SortEntry.environment == Environment.LOCAL) {
                  VertexNormal.cache = Cache2.primary;
               } else {
                  VertexNormal.cache = Cache2.fallback;
               }
               break;
            case 13:
               if(value.equalsIgnoreCase(ClientText.trueText)) {
                  membersEnabled = true;
               } else {
                  membersEnabled = false;
               }
               break;
            case 14:
               buildType = Integer.parseInt(value) * 2124855863;
               break;
            case 15:
               NamedEntry.label = value;
               break;
            default:
               break;
            }
         }
      }

      ClientFlags.debugEnabled = false;
      startupDone = false;
      HostInfo.codeHost = getCodeBase().getHost();
      String modeName = currentMode.name;
      int storeIndex = 0;

      try {
         CacheFiles.indexCount = -641108688;
         CacheConfig.storeId = storeIndex * -677305143;

         try {
            StringHolder.osName = System.getProperty("os.name");
         } catch (Exception e) {
            StringHolder.osName = "Unknown";
         }

         TextureSet.osNameLower = StringHolder.osName.toLowerCase();

         try {
            CacheFiles.homeDirectory = System.getProperty("user.home");
            if(null != CacheFiles.homeDirectory) {
               CacheFiles.homeDirectory = CacheFiles.homeDirectory + "/";
            }
         } catch (Exception e) {
         }

         try {
            if(TextureSet.osNameLower.startsWith("win")) {
               if(CacheFiles.homeDirectory == null) {
                  CacheFiles.homeDirectory = System.getenv("USERPROFILE");
               }
            } else if(CacheFiles.homeDirectory == null) {
               CacheFiles.homeDirectory = System.getenv("HOME");
            }

            if(CacheFiles.homeDirectory != null) {
               CacheFiles.homeDirectory = CacheFiles.homeDirectory + "/";
            }
         } catch (Exception e) {
         }

         if(CacheFiles.homeDirectory == null) {
            CacheFiles.homeDirectory = "~/";
         }

         CacheFiles.searchPaths = new String[]{"c:/rscache/", "/rscache/", "c:/windows/", "c:/winnt/", "c:/", CacheFiles.homeDirectory, "/tmp/", ""};
         Settings.cacheDirNames = new String[]{".examplesoft_cache_" + -1434962567 * CacheConfig.storeId, ".file_store_" + CacheConfig.storeId * -1434962567};

         // try up to four cache directories until one holds only usable files
         int attempt = 0;
         nextDirectory:
         while(attempt < 4) {
            CacheFiles.cacheDirectory = Utilities.getCacheDirectory("oldschool", modeName, attempt, 1830077369);
            if(!CacheFiles.cacheDirectory.exists()) {
               CacheFiles.cacheDirectory.mkdirs();
            }

            File[] files = CacheFiles.cacheDirectory.listFiles();
            if(null == files) {
               break;
            }

            for(int fileIndex = 0; fileIndex < files.length; ++fileIndex) {
               if(!Utilities.isFileUsable(files[fileIndex], false, -509004222)) {
                  ++attempt;
                  continue nextDirectory;
               }
            }
            break;
         }

         Utilities.setCacheDirectory(CacheFiles.cacheDirectory, -177787407);

         try {
            File file = new File(CacheFiles.homeDirectory, "random.dat");
            if(!file.exists()) {
               search:
               for(int nameIndex = 0; nameIndex < Settings.cacheDirNames.length; ++nameIndex) {
                  for(int pathIndex = 0; pathIndex < CacheFiles.searchPaths.length; ++pathIndex) {
                     File candidate = new File(CacheFiles.searchPaths[pathIndex] + Settings.cacheDirNames[nameIndex] + File.separatorChar + "random.dat");
                     if(candidate.exists()) {
                        CacheFiles.randomFile = new StreamBuffer(new FileStore(candidate, "rw", 25L), 24, 0);
                        break search;
                     }
                  }
               }
            } else {
               CacheFiles.randomFile = new StreamBuffer(new FileStore(file, "rw", 25L), 24, 0);
            }

            if(null == CacheFiles.randomFile) {
               // touch the file so that it exists before it is opened
               RandomAccessFile raf = new RandomAccessFile(file, "rw");
               int first = raf.read();
               raf.seek(0L);
               raf.write(first);
               raf.seek(0L);
               raf.close();
               CacheFiles.randomFile = new StreamBuffer(new FileStore(file, "rw", 25L), 24, 0);
            }
         } catch (IOException e) {
         }

         CacheFiles.dataFile = new StreamBuffer(new FileStore(Utilities.getCacheFile("main_file_cache.dat2", -1419969902), "rw", 1048576000L), 5200, 0);
         CacheFiles.masterIndex = new StreamBuffer(new FileStore(Utilities.getCacheFile("main_file_cache.idx255", -1890221563), "rw", 1048576L), 6000, 0);
         SoundBank.indexFiles = new StreamBuffer[CacheFiles.indexCount * 1899349211];

         // With indexCount read as n, stores idx0 through idx(n-1) are opened in order, and an
         // exception at any one of them skips the rest.
         for(int indexId = 0; indexId < 1899349211 * CacheFiles.indexCount; ++indexId) {
            SoundBank.indexFiles[indexId] = new StreamBuffer(new FileStore(Utilities.getCacheFile("main_file_cache.idx" + indexId, -1738710129), "rw", 1048576L), 6000, 0);
         }
      } catch (Exception e) {
         Utilities.reportError(null, e, 1611781199);
      }

      instance = this;
      startClient(765, 503, 115, (byte)8);
   }

   /**
    * Same frame steps as drawFrame, with its own guard values.
    */
   @Override
   protected final void drawScreen() {
      if(Utilities.isAudioAvailable(747785516) && audioEnabled && null != SoundTask.current) {
         SoundTask.current.update(-1271765121);
      }

      if(10 == -202743379 * gameState || 20 == -202743379 * gameState || -202743379 * gameState == 30) {
         if(1880820936967599723L * resizeTime != 0L && Utilities.currentTimeMillis(-1184140018) > resizeTime * 1880820936967599723L) {
            Utilities.setWindowMode(resizable?2:1, -172671597);
         } else if(pendingRefresh) {
            Utilities.repaintWindow(-1433358049);
         }
      }

      Dimension size = getCanvasSize(-200903069);
      if(CanvasSize.canvasWidth * -422901581 != size.width || -1895775911 * ResourceHolder.canvasHeight != size.height || resizePending) {
         Utilities.resizeCanvas(1252481702);
         resizeTime = (Utilities.currentTimeMillis(1324977568) + 500L) * 2479603699772540483L;
         resizePending = false;
      }

      boolean redrawAll = false;
      if(fullRedrawRequested) {
         fullRedrawRequested = false;
         redrawAll = true;

         for(int rect = 0; rect < 100; ++rect) {
            rectRedraw[rect] = true;
         }
      }

      if(redrawAll) {
         Utilities.clearScreen((byte)-40);
      }

      if(gameState * -202743379 == 0) {
         int percent = -2018124581 * TextUtil.loadingPercent;
         String text = TextUtil.loadingText;
         Color color = null;

         try {
            Graphics graphics = CanvasHolder.canvas.getGraphics();
            if(null == AppletException.loadingFont) {
               AppletException.loadingFont = new Font("Helvetica", 1, 13);
               FontDefinition.fontMetrics = CanvasHolder.canvas.getFontMetrics(AppletException.loadingFont);
            }

            if(redrawAll) {
               graphics.setColor(Color.black);
               graphics.fillRect(0, 0, -766150561 * Viewport.width, ColorModel2.canvasHeight * -398584821);
            }

            if(null == color) {
               color = new Color(140, 17, 17);
            }

            try {
               if(null == ImageCache.loadingImage) {
                  ImageCache.loadingImage = CanvasHolder.canvas.createImage(304, 34);
               }

               Graphics imageGraphics = ImageCache.loadingImage.getGraphics();
               imageGraphics.setColor(color);
               imageGraphics.drawRect(0, 0, 303, 33);
               imageGraphics.fillRect(2, 2, 3 * percent, 30);
               imageGraphics.setColor(Color.black);
               imageGraphics.drawRect(1, 1, 301, 31);
               imageGraphics.fillRect(2 + 3 * percent, 2, 300 - 3 * percent, 30);
               imageGraphics.setFont(AppletException.loadingFont);
               imageGraphics.setColor(Color.white);
               imageGraphics.drawString(text, (304 - FontDefinition.fontMetrics.stringWidth(text)) / 2, 22);
               graphics.drawImage(ImageCache.loadingImage, Viewport.width * -766150561 / 2 - 152, ColorModel2.canvasHeight * -398584821 / 2 - 18, null);
            } catch (Exception e) {
               int x = Viewport.width * -766150561 / 2 - 152;
               int y = -398584821 * ColorModel2.canvasHeight / 2 - 18;
               graphics.setColor(color);
               graphics.drawRect(x, y, 303, 33);
               graphics.fillRect(x + 2, 2 + y, percent * 3, 30);
               graphics.setColor(Color.black);
               graphics.drawRect(x + 1, y + 1, 301, 31);
               graphics.fillRect(3 * percent + (x + 2), 2 + y, 300 - percent * 3, 30);
               graphics.setFont(AppletException.loadingFont);
               graphics.setColor(Color.white);
               graphics.drawString(text, x + (304 - FontDefinition.fontMetrics.stringWidth(text)) / 2, 22 + y);
            }
         } catch (Exception e) {
            CanvasHolder.canvas.repaint();
         }
      } else if(gameState * -202743379 == 5) {
         Utilities.drawLoginScreen(LoginAssets.background, ClientText.titleAsset, SizeClass.registry, redrawAll, -2141514031);
      } else if(-202743379 * gameState != 10 && gameState * -202743379 != 11) {
         if(gameState * -202743379 == 20) {
            Utilities.drawLoginScreen(LoginAssets.background, ClientText.titleAsset, SizeClass.registry, redrawAll, 115770081);
         } else if(25 == -202743379 * gameState) {
            if(1 == loadingStage * -1343094381) {
               if(-475639683 * regionsRemaining > regionsTotal * -1214771511) {
                  regionsTotal = regionsRemaining * 1630489109;
               }

               int percent = (-609033406 * regionsTotal - 1987819626 * regionsRemaining) / (regionsTotal * -1214771511);
               Utilities.drawLoadingText(LoadingText.loading + ClientText.lineBreak + ClientText.percentPrefix + percent + "%" + ClientText.percentSuffix, false, 1921930885);
            } else if(2 == loadingStage * -1343094381) {
               if(-1141242125 * objectsRemaining > -1654805475 * objectsTotal) {
                  objectsTotal = -1919847857 * objectsRemaining;
               }

               int percent = (-1135895126 * objectsTotal - -1227531402 * objectsRemaining) / (objectsTotal * -1654805475) + 50;
               Utilities.drawLoadingText(LoadingText.loading + ClientText.lineBreak + ClientText.percentPrefix + percent + "%" + ClientText.percentSuffix, false, 430828684);
            } else {
               Utilities.drawLoadingText(LoadingText.loading, false, 1829402823);
            }
         } else if(30 == gameState * -202743379) {
            Utilities.drawGame(1957368430);
         } else if(40 == -202743379 * gameState) {
            Utilities.drawLoadingText(LoadingText.connectionLost + ClientText.lineBreak + LoadingText.retrying, false, 462140836);
         } else if(45 == gameState * -202743379) {
            Utilities.drawLoadingText(LoadingText.pleaseWait, false, 1708593789);
         }
      } else {
         Utilities.drawLoginScreen(LoginAssets.background, ClientText.titleAsset, SizeClass.registry, redrawAll, -1858928799);
      }

      // In state 30 with overlays present the partial path is skipped, and the whole buffer is
      // copied every frame.
      if(30 == -202743379 * gameState && -1770219779 * overlayCount == 0 && !redrawAll) {
         try {
            Graphics graphics = CanvasHolder.canvas.getGraphics();

            for(int rect = 0; rect < rectCount * -1181984659; ++rect) {
               if(rectDirty[rect]) {
                  VertexNormal.screenBuffer.drawRegion(graphics, rectX[rect], rectY[rect], rectWidth[rect], rectHeight[rect], 75595140);
                  rectDirty[rect] = false;
               }
            }
         } catch (Exception e) {
            CanvasHolder.canvas.repaint();
         }
      } else if(gameState * -202743379 > 0) {
         try {
            Graphics graphics = CanvasHolder.canvas.getGraphics();
            VertexNormal.screenBuffer.drawImage(graphics, 0, 0, 1043143774);

            for(int rect = 0; rect < rectCount * -1181984659; ++rect) {
               rectDirty[rect] = false;
            }
         } catch (Exception e) {
            CanvasHolder.canvas.repaint();
         }
      }
   }

   /**
    * Advances the content-server connection through stages 0 to 4: open a socket request, wait for
    * it, send the handshake, wait for the one-byte reply, then hand the stream to
    * Utilities.startJs5. The stage checks are consecutive ifs, so one call can move through
    * several stages, for instance from 2 through 4 when the reply is already waiting. Error
    * counters decide first whether to give up or back off.
    */
   void connectJs5(int guard) {
      // Four or more CRC errors end the client in any state: js5crc is reported and gameState is
      // set to -701456248.
      if(-1216327561 * Js5Stats.crcErrors >= 4) {
         reportError("js5crc", -395922564);
         gameState = -701456248;
      } else {
         // Four I/O errors end start-up when gameState is 5 or below; later they set the back-off
         // instead and reset Js5Stats.ioErrors to a fixed value.
         if(Js5Stats.ioErrors * -593441721 >= 4) {
            if(gameState * -202743379 <= 5) {
               reportError("js5io", -1499529471);
               gameState = -701456248;
               return;
            }

            js5Delay = -1794039192;
            Js5Stats.ioErrors = -445556635;
         }

         // The back-off counter drops on every call, and no stage runs while it, read through its
         // multiplier, plus one is still positive.
         js5Delay -= 1756043611;
         if(js5Delay * -1722847533 + 1 > 0) {
            return;
         }

         try {
            if(js5State * -829652203 == 0) {
               // The socket goes to the applet's code host on the current serverPort, which
               // handleConnectError switches after each failure.
               js5Request = Bitmap.toolkit.openSocket(HostInfo.codeHost, ChatMessage.serverPort * 1776855889, 492946874);
               js5State += 1769124925;
            }

            if(1 == -829652203 * js5State) {
               // Request state 2 fails with code -1 and state 1 moves on; any other state waits
               // for a later call.
               if(js5Request.state == 2) {
                  this.handleConnectError(-1, 1231343033);
                  return;
               }

               if(js5Request.state == 1) {
                  js5State += 1769124925;
               }
            }

            if(2 == js5State * -829652203) {
               // The finished request's value is the connected Socket, wrapped together with the
               // toolkit.
               NetState.js5Stream = new SoundCodec((Socket)js5Request.value, Bitmap.toolkit);
               // five-byte handshake: request type followed by the revision
               Buffer handshake = new Buffer(5);
               handshake.writeByte(15, -1120661819);
               handshake.writeInt(115, (byte)1);
               NetState.js5Stream.write(handshake.data, 0, 5, 2102717647);
               js5State += 1769124925;
               // The send time is kept for the 30-second reply timeout below.
               Js5Timing.connectTime = Utilities.currentTimeMillis(661768939) * -8527188006031640759L;
            }

            if(3 == js5State * -829652203) {
               // With gameState above 5 and no byte available, it waits up to 30 000 ms after
               // connectTime and then fails with -2. With gameState at 5 or below, or once a byte
               // is available, it reads the reply directly.
               if(-202743379 * gameState > 5 && NetState.js5Stream.available(2018331993) <= 0) {
                  if(Utilities.currentTimeMillis(1656770943) - Js5Timing.connectTime * -8614666510861636871L > 30000L) {
                     this.handleConnectError(-2, 1231343033);
                     return;
                  }
               } else {
                  int response = NetState.js5Stream.read(-2114740602);
                  // 0 means accepted; any other byte is passed on as the error code.
                  if(response != 0) {
                     this.handleConnectError(response, 1231343033);
                     return;
                  }

                  js5State += 1769124925;
               }
            }

            if(-829652203 * js5State == 4) {
               // startJs5 gets true once gameState is above 20. Success clears the request,
               // stream, stage and js5Errors; this is the only place the error count is reset.
               Utilities.startJs5(NetState.js5Stream, -202743379 * gameState > 20, -102164440);
               js5Request = null;
               NetState.js5Stream = null;
               js5State = 0;
               js5Errors = 0;
            }
         } catch (IOException e) {
            // An IOException at any stage counts as failure code -3.
            this.handleConnectError(-3, 1231343033);
         }
      }
   }
}
