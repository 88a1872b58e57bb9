package com.galnotec.liveupdate;

import java.util.Vector;

public class DownloadProgress
{

    int total = 0;

    int done = 0;

    String status;

    Vector items;

    boolean cancelled = false;

    /**
     * Constructeur
     * 
     * @param items
     *            Vecteur contenant la liste des éléments à télécharger
     * @see java.util.Vector
     */
    public DownloadProgress(Vector items) {
        this.items = items;
        total = items.size() * 1000;
    }

    /**
     * Méthode lançant la tache de téléchargement
     */
    void start() {
        done = 0;
        DownloadWorker worker = new DownloadWorker(this);
        worker.start();
    }

    /**
     * Retourne la valeur totale de téléchargement.
     * 
     * @return Taille du téléchargement
     */
    int getTotal() {
        return total;
    }

    /**
     * Retourne la taille déjà téléchargée.
     * 
     * @return Taille déjà téléchargée.
     */
    int getDone() {
        return done;
    }

    /**
     * Annule la tache de téléchargement
     */
    void cancel() {
        cancelled = true;
        done = total;
    }

    /**
     * Retourne le status du téléchargement
     * 
     * @return Vrai si le téléchargement est terminé, Faux sinon
     */
    boolean isComplete() {
        if (done >= total)
            return true;
        return false;
    }

    /**
     * Retourne le message d'état du téléchargement
     * 
     * @return Message d'état du téléchargement
     */
    String getStatus() {
        return status;
    }

}
