/*
 * Stores the timeline's events and startup mode and keeps each event tied to one output port.
 * copyEvents hands out clones for editing, and updateEvents applies the edited list back: it drops
 * and deletes missing events, creates ports for new ones, updates renamed ones, sorts by time and
 * renumbers the event ports from 0. After deserialization the events carry no ports, so
 * linkEventPorts must run to reattach them. writeData emits a compact binary form of the mode and
 * the event times.
 */
package wobs.timeline;

import com.galnotec.WobHandler;
import com.galnotec.project.Port;
import com.galnotec.project.PortBundle;
import com.galnotec.project.WobPort;
import com.galnotec.project.WobProperties;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.Window;
import java.io.DataOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 *
 * TimeLineProperties The prop class for the TimeLine Wob
 *
 */
public class TimeLineProperties extends WobProperties implements Externalizable {

      static final long serialVersionUID = 7740246498420224209L;
      /**
       * Holds TimeLineEvent objects; after updateEvents they are sorted by time and event i owns
       * the port numbered i.
       */
      private Vector timeLineEvents = new Vector();
      private int startupMode = 1;

      public TimeLineProperties() {
            super();
      }

      public int getStartupMode() {
            return startupMode;
      }

      /**
       * Each clone's getOriginal points at the stored event, which updateEvents uses to tell
       * edited events from new ones.
       */
      protected Vector copyEvents() {
            final Vector vector = new Vector();

            for (final Enumeration e = timeLineEvents.elements(); e.hasMoreElements();)
                  vector.add(((TimeLineEvent) e.nextElement()).clone());
            return vector;
      }

      /**
       * Reattaches ports after loading, since events are serialized without them. Ports of
       * direction 1 with numbers below 10000 are handed to events in the order getPorts lists
       * them, so that order must match the event order; more such ports than events makes
       * get(counter) throw.
       */
      protected void linkEventPorts() {
            int counter = 0;
            final Vector sensibleWobPortsVector = new Vector();
            for (final Enumeration enumeration = getPorts(); enumeration
                        .hasMoreElements();) {
                  final WobPort wobPort = (WobPort) enumeration.nextElement();
                  if (wobPort.getDirection() == 1)
                        sensibleWobPortsVector.addElement(wobPort);
            }

            for (final Enumeration i = sensibleWobPortsVector.elements(); i.hasMoreElements();) {
                  final WobPort port = (WobPort) i.nextElement();
                  if (port.getPortNumber() < 10000) {
                        // Found a normal port to link
                        ((TimeLineEvent) timeLineEvents.get(counter)).setPort(port);
                        counter++;
                  }
            }
      }

      //------ Externalizable interface

      @Override
      public void writeExternal(final ObjectOutput objectOutput) throws IOException {

            try {
                  final ObjectOutputStream oos = (ObjectOutputStream) objectOutput;

                  super.writeExternal(oos);

                  // Each event writes only its name and time, so ports are not saved here.
                  oos.writeObject(timeLineEvents);
                  oos.writeInt(startupMode);
            } catch (final Exception e) {
                  e.printStackTrace();
                  throw new IOException(e);
            }
      }

      @Override
      public void readExternal(final ObjectInput objectInput) {

            try {
                  final ObjectInputStream ois = (ObjectInputStream) objectInput;

                  // Any failure is printed and swallowed, so events or the mode can stay at
                  // earlier values.
                  super.readExternal(ois);

                  timeLineEvents = (Vector) ois.readObject();
                  startupMode = ois.readInt();
            } catch (final Exception e) {
                  e.printStackTrace();
                  if (!xorDecode("").equals(e.getMessage())) //$NON-NLS-1$
                        e.printStackTrace();
            }
      }

      /**
       * The vector is the edited list of copies from copyEvents plus any new events with no
       * original. Events with no copy in it are removed and their ports deleted, and if any of
       * those ports was connected one information dialog is shown. getPort must be set on every
       * stored event, so linkEventPorts must have run after loading.
       */
      public void updateEvents(final Vector vector, final int newStartupMode, final Window window) {

            startupMode = newStartupMode;

            // Remove removed events
            boolean removeAlert = false;
            for (final Iterator iterator = timeLineEvents.iterator(); iterator.hasNext();) {
                  final TimeLineEvent timeLineEvent = (TimeLineEvent) iterator.next();

                  boolean removeEvent = true;
                  for (final Enumeration enumeration = vector.elements(); enumeration
                              .hasMoreElements();) {
                        final TimeLineEvent newEvent = (TimeLineEvent) enumeration.nextElement();
                        // Matching uses identity, so only clones made from this stored event keep
                        // it.
                        if (timeLineEvent == newEvent.getOriginal()) {
                              removeEvent = false;
                              break;
                        }
                  }

                  if (removeEvent) {
                        // Remove timeline event
                        if (timeLineEvent.getPort().isConnected())
                              removeAlert = true;
                        timeLineEvent.getPort().delete();
                        iterator.remove();
                  }
            }

            if (removeAlert)
                  JOptionPane.showMessageDialog(window, Messages
                              .getString(xorDecode("")), //$NON-NLS-1$
                              WFStrings.INFORMATION_STRING, JOptionPane.INFORMATION_MESSAGE);

            // Add events and update unchanged
            for (final Enumeration e = vector.elements(); e.hasMoreElements();) {
                  final TimeLineEvent newEvent = (TimeLineEvent) e.nextElement();
                  // A null original marks an event added in the editor; it gets a new output port
                  // from outport configuration 5, named from its name and time.
                  if (newEvent.getOriginal() == null) {
                        newEvent.setOriginal(null);

                        final PortBundle outPorts = _getWobModel().getOutPorts();
                        final Port port = WobHandler.getFastAccessData(
                                    xorDecode("")) //$NON-NLS-1$
                                    .getOutportConfig(5).createPort(_getWobModel(),
                                                new String[] { newEvent.getName(),
                                                            String.valueOf(newEvent.getTime()) });
                        // A temporary number; every event port is renumbered by its sorted index
                        // at the end.
                        port.setPortNumber(0);
                        outPorts.addOriginalPort(port);
                        newEvent.setPort(port);

                        // The copy itself becomes the stored event here, while for edited events
                        // only the original is updated.
                        timeLineEvents.add(newEvent);
                  } else {
                        // Update port with new information
                        newEvent.getOriginal().setName(newEvent.getName());
                        newEvent.getOriginal().setTime(newEvent.getTime());

                        final String portName = WFUtils
                                    .format(
                                                Messages.getString(xorDecode(""))/*$NON-NLS-1$*/,
                                                new String[] { newEvent.getName(),
                                                            String.valueOf(newEvent.getTime()) });
                        // The existing port keeps its connections and only its name arguments
                        // change.
                        newEvent.getOriginal().getPort().setNamePatternArguments(
                                    new String[] { newEvent.getName(),
                                                String.valueOf(newEvent.getTime()) });
                  }
            }

            // Sort the timelineevents
            Collections.sort(timeLineEvents);

            // ... and the ports
            final Vector portVector = _getWobModel().getOutPorts()
                        .getOriginalPorts();
            // After the events are sorted by time, ports numbered below 10000 are treated as event
            // ports and removed from the model's port list; other ports stay.
            for (final Iterator iterator = portVector.iterator(); iterator.hasNext();) {
                  final Port port = (Port) iterator.next();
                  if (port.getPortNumber() < 10000)
                        iterator.remove();
            }
            // The event ports are appended in sorted order and then numbered by index. Example:
            // events at 2.0 and 0.5 sort to 0.5 then 2.0, so their ports get numbers 0 and 1.
            for (Enumeration e=timeLineEvents.elements(); e.hasMoreElements();) {
                  portVector.add(((TimeLineEvent) e.nextElement()).getPort());
            }

            // Re-number ports
            for (int i = 0; i < timeLineEvents.size(); i++) {
                  ((TimeLineEvent) timeLineEvents.get(i)).getPort().setPortNumber(i);
            }

      }

      /*
       * (non-Javadoc)
       *
       * @see com.galnotec.project.WobProperties#writeData(java.io.DataOutputStream)
       */
      @Override
      public void writeData(final DataOutputStream stream) {

            // Writes the mode and event count as shorts, then each time times 1000 truncated
            // toward zero as an int: 1.2345 gives 1234. A count above 32767 does not fit in the
            // short, and very large times clamp to the int range.
            try {
                  stream.writeShort(startupMode);
                  stream.writeShort(timeLineEvents.size());
                  for (final Enumeration e = timeLineEvents.elements(); e.hasMoreElements();) {
                        TimeLineEvent timeLineEvent = (TimeLineEvent) e.nextElement();
                        stream.writeInt((int)(timeLineEvent.getTime() * 1000.0));
                  }
            } catch (final IOException e) {
                  e.printStackTrace();
            }
      }

      /**
       * XORs each character with a repeating five-character key, so applying it twice returns the
       * input unchanged.
       */
      private static String xorDecode(String source)
      {
            char[] key = { 'B', 'p', '&', '\u001a', 'B' };

            char[] result = source.toCharArray();
            for (int i = 0, length = result.length; i < length; i++)
            {
                  result[i] ^= key[i % key.length];
            }

            return new String(result);
      }
}
