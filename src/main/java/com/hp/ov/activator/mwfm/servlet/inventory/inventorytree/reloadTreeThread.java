package com.hp.ov.activator.mwfm.servlet.inventory.inventorytree;

/**
 * This thread periodically, creates fresh Trees and replace the old ones.
 * <br>It uses sleepmillis in seconds as a period
 */
public class reloadTreeThread extends Thread {


    @Override
    public void run() {

        while (true) {
            
            try {
                // sleepmillis is multiplied by 1000, so it holds seconds: a value of 60 waits one
                // minute.
                Thread.sleep(InventoryTreeServlet.sleepmillis * 1000);
                // Any exception other than an interrupt is printed, and the loop goes on
                // and the reload is tried again after the next wait.
                InventoryTreeServlet.reloadAllTrees();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (Exception e) {
                // keep reloading on any failure
                e.printStackTrace();
            }
        }
    }

 }
