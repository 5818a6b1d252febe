import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class bigFarm extends MIDlet {
    FarmCanvas canvas;
    Thread gameThread = null;// main game thread
    Display display;

    public bigFarm() {
        this.canvas = new FarmCanvas(this);
    }

    public void startApp() {
        this.display = Display.getDisplay(this);
        this.display.setCurrent(this.canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }

    /**
     * Detaches the canvas, clears its running flag and drops it before the MIDlet is destroyed.
     */
    public void exitGame() {
        System.out.println("exit");
        this.display.setCurrent(null);
        this.canvas.running = false;
        this.canvas = null;
        System.gc();
        this.destroyApp(true);
    }

    /**
     * Starts the game thread at most once; later calls do nothing while gameThread is set.
     */
    void startGameThread(FarmCanvas canvas) {
        if (this.gameThread == null) {
            this.gameThread = new Thread(canvas);
            this.gameThread.start();
        }

    }


    /**
     * Sleeps the calling thread, not gameThread, and ignores interruption.
     */
    public void sleepMs(int millis) {
        try {
            Thread.sleep(millis);//使当前线程睡眠(毫秒)
        } catch (Exception exception) {
        }

    }
}
