/*
 * Keeps recordings by int id, with operations to add, fetch, remove or retime one.
 */
package app.recording;

public interface RecordingStore {
    void update(int id, long startTime, long endTime);

    void add(Recording recording);

    Recording get(int id);

    void remove(int id);
}
