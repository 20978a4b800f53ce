/**
 * Unpacks music stored as separate per-field byte streams into standard MIDI file bytes kept in
 * encoded, and can then scan those bytes for which keys each program plays. The constructor makes
 * two passes: the first counts events by kind and controller number to size the output and locate
 * each field stream, the second walks the type and delta-time streams again and rebuilds every
 * event, taking operands from the matching stream. initInstruments reads encoded back through
 * MidiSequenceReader and keeps its table in instruments until reset clears it.
 */
public class SequenceDecoder extends KeyedNode {
   HashBuckets instruments;
   byte[] encoded;

   // Rebuilds a standard MIDI file from the packed per-field streams.
   SequenceDecoder(Buffer buffer) {
      // The last three bytes hold the track count (one byte) and the time division (two bytes);
      // reading then restarts at 0.
      buffer.position = (buffer.data.length - 3) * 668327069;
      int trackCount = buffer.readUnsignedByte(-1147481628);
      int division = buffer.readUnsignedShort(601309731);
      // Fixed bytes: 14 for the file header, and per track 10 for its tag, its length and the two
      // bytes after the end-of-track meta marker.
      int size = 14 + trackCount * 10;
      buffer.position = 0;
      int tempoCount = 0;
      int controllerEvents = 0;
      int type0Count = 0;
      int type1Count = 0;
      int type3Count = 0;
      int type4Count = 0;
      int type5Count = 0;
      int type6Count = 0;
      int trackIndex = 0;

      // First pass over the type stream: a type byte's low nibble is the event kind and its high
      // nibble a channel change; 7 ends a track and 23 is a tempo event.
      while(trackIndex < trackCount) {
         int statusType = -1;

         while(true) {
            int firstByte = buffer.readUnsignedByte(-836935821);
            // Counts a status byte whenever the byte differs from the previous kind, matching when
            // the second pass writes one; a non-zero high nibble always counts.
            if(firstByte != statusType) {
               ++size;
            }

            statusType = firstByte & 15;
            if(firstByte == 7) {
               ++trackIndex;
               break;
            }

            if(firstByte == 23) {
               ++tempoCount;
            } else if(statusType == 0) {
               ++type0Count;
            } else if(statusType == 1) {
               ++type1Count;
            } else if(statusType == 2) {
               ++controllerEvents;
            } else if(statusType == 3) {
               ++type3Count;
            } else if(statusType == 4) {
               ++type4Count;
            } else if(statusType == 5) {
               ++type5Count;
            } else {
               // Only kinds 0 to 6 exist; anything else aborts decoding.
               if(statusType != 6) {
                  throw new RuntimeException();
               }

               ++type6Count;
            }
         }
      }

      // Operand bytes: five per tempo event (meta type, length, three data bytes), two for kinds
      // 0, 1, 2, 3 and 5, one for kinds 4 and 6.
      int totalLength = size + 5 * tempoCount + 2 * (type0Count + type1Count + controllerEvents + type3Count + type5Count) + (type4Count + type6Count);
      int savedPos = buffer.position * -516453963;
      int totalEvents = trackCount + tempoCount + controllerEvents + type0Count + type1Count + type3Count + type4Count + type5Count + type6Count;

      // One delta-time varint per event, track end markers included; they are skipped here only to
      // measure that stream's byte length.
      for(int k = 0; k < totalEvents; ++k) {
         buffer.readVarInt(-956997228);
      }

      totalLength += buffer.position * -516453963 - savedPos;
      // Controller numbers follow the delta times, one byte per controller event.
      int controllerDeltaPos = buffer.position * -516453963;
      int cc1Count = 0;
      int cc33Count = 0;
      int cc7Count = 0;
      int cc39Count = 0;
      int cc10Count = 0;
      int cc42Count = 0;
      int cc99Count = 0;
      int cc98Count = 0;
      int cc101Count = 0;
      int cc100Count = 0;
      int flagCount = 0;
      int otherCount = 0;
      int runningController = 0;

      for(int idx = 0; idx < controllerEvents; ++idx) {
         // Each byte is a delta on the previous controller number, wrapped to 7 bits: 120 followed
         // by 10 gives 2.
         runningController = runningController + buffer.readUnsignedByte(-1653907693) & 127;
         // Controllers 0 and 32 take their values from the program-change stream, so they join
         // type6Count after the output size was fixed.
         if(runningController == 0 || runningController == 32) {
            ++type6Count;
         } else if(runningController == 1) {
            ++cc1Count;
         } else if(runningController == 33) {
            ++cc33Count;
         } else if(runningController == 7) {
            ++cc7Count;
         } else if(runningController == 39) {
            ++cc39Count;
         } else if(runningController == 10) {
            ++cc10Count;
         } else if(runningController == 42) {
            ++cc42Count;
         } else if(runningController == 99) {
            ++cc99Count;
         } else if(runningController == 98) {
            ++cc98Count;
         } else if(runningController == 101) {
            ++cc101Count;
         } else if(runningController == 100) {
            ++cc100Count;
         } else if(runningController != 64 && runningController != 65 && runningController != 120 && runningController != 121 && runningController != 123) {
            ++otherCount;
         } else {
            ++flagCount;
         }
      }

      // The field streams lie back to back after the controller numbers in this fixed order; each
      // start is recorded and the position then skips that stream's count. Kinds 0, 1 and 5 share
      // the key-delta stream.
      int readPos = 0;
      int flagStream = buffer.position * -516453963;
      buffer.position += flagCount * 668327069;
      int typeFiveSecond = buffer.position * -516453963;
      buffer.position += type5Count * 668327069;
      int typeFourValue = buffer.position * -516453963;
      buffer.position += type4Count * 668327069;
      int wideHighStart = buffer.position * -516453963;
      buffer.position += type3Count * 668327069;
      int cc1Values = buffer.position * -516453963;
      buffer.position += cc1Count * 668327069;
      int cc7Values = buffer.position * -516453963;
      buffer.position += cc7Count * 668327069;
      int cc10Values = buffer.position * -516453963;
      buffer.position += cc10Count * 668327069;
      int deltaFirst = buffer.position * -516453963;
      buffer.position += (type0Count + type1Count + type5Count) * 668327069;
      int deltaSecond = buffer.position * -516453963;
      buffer.position += type0Count * 668327069;
      int otherValues = buffer.position * -516453963;
      buffer.position += otherCount * 668327069;
      int deltaThird = buffer.position * -516453963;
      buffer.position += type1Count * 668327069;
      int cc33Values = buffer.position * -516453963;
      buffer.position += cc33Count * 668327069;
      int cc39Values = buffer.position * -516453963;
      buffer.position += cc39Count * 668327069;
      int cc42Values = buffer.position * -516453963;
      buffer.position += cc42Count * 668327069;
      int zeroValues = buffer.position * -516453963;
      buffer.position += type6Count * 668327069;
      int wideLow = buffer.position * -516453963;
      buffer.position += type3Count * 668327069;
      int cc99Values = buffer.position * -516453963;
      buffer.position += cc99Count * 668327069;
      int cc98Values = buffer.position * -516453963;
      buffer.position += cc98Count * 668327069;
      int cc101Values = buffer.position * -516453963;
      buffer.position += cc101Count * 668327069;
      int cc100Values = buffer.position * -516453963;
      buffer.position += cc100Count * 668327069;
      int tripletValues = buffer.position * -516453963;
      // Tempo entries take three bytes each, matching the three reads per tempo event below.
      buffer.position += tempoCount * 2004981207;
      this.encoded = new byte[totalLength];
      Buffer out = new Buffer(this.encoded);
      // File header: a four-byte tag, header length 6, format 1 for several tracks or 0 for one,
      // then the track count and the division.
      out.writeInt(1297377380, (byte) 1);
      out.writeInt(6, (byte) 1);
      out.writeShort(trackCount > 1 ? 1 : 0, -1284186265);
      out.writeShort(trackCount, -1955240451);
      out.writeShort(division, -860809540);
      // Rewinds to the delta-time stream; type bytes are read separately through readPos, starting
      // at offset 0.
      buffer.position = savedPos * 668327069;
      // Running values shared by all tracks: each operand is stored as a delta from the previous
      // value of its field.
      int status = 0;
      int key = 0;
      int onVelocity = 0;
      int offVelocity = 0;
      int wide = 0;
      int pressure = 0;
      int keyPressure = 0;
      int lastController = 0;
      // Last value per controller number, across all channels.
      int[] controllerValues = new int[128];
      int trackNo = 0;

      while(true) {
         if(trackNo >= trackCount) {
            return;
         }

         // Writes the track tag and skips four bytes as room for the track length; trackStart
         // marks the first event byte.
         out.writeInt(1297379947, (byte) 1);
         out.position -= 1621659020;
         int trackStart = out.position * -516453963;
         int prevType = -1;

         while(true) {
            // Each event begins with its delta time, copied from the packed varint stream.
            out.writeVarInt(buffer.readVarInt(2083247862), 255021800);
            int fullType = buffer.data[readPos++] & 255;
            // Compared against the previous kind only, so a byte carrying a channel change always
            // emits a status byte, while an unchanged kind uses running status and omits it.
            boolean statusChanged = fullType != prevType;
            prevType = fullType & 15;
            // End of track: meta event 47 with zero length, then the byte count since trackStart
            // is passed to writeIntAt.
            if(fullType == 7) {
               if(statusChanged) {
                  out.writeByte(255, 135198071);
               }

               out.writeByte(47, 942550167);
               out.writeByte(0, -1868810395);
               out.writeIntAt(out.position * -516453963 - trackStart, 1249333067);
               ++trackNo;
               break;
            }

            // Tempo meta event 81 with three data bytes; it shares the meta status with the track
            // end, so a tempo followed by the end writes one status byte.
            if(fullType == 23) {
               if(statusChanged) {
                  out.writeByte(255, 1253375100);
               }

               out.writeByte(81, 1041092831);
               out.writeByte(3, -1152353050);
               out.writeByte(buffer.data[tripletValues++], -1741592208);
               out.writeByte(buffer.data[tripletValues++], 1486616815);
               out.writeByte(buffer.data[tripletValues++], 911067395);
            } else {
               // The high nibble toggles bits of the running channel: channel 2 and a high nibble
               // of 3 give channel 1.
               status ^= fullType >> 4;
               // Note on: key and velocity are running sums of signed byte deltas, masked to 7
               // bits; key 60 with delta -2 gives 58.
               if(prevType == 0) {
                  if(statusChanged) {
                     out.writeByte(144 + status, -1165723087);
                  }

                  key += buffer.data[deltaFirst++];
                  onVelocity += buffer.data[deltaSecond++];
                  out.writeByte(key & 127, -1744706457);
                  out.writeByte(onVelocity & 127, -498954282);
               } else if(prevType == 1) {
                  if(statusChanged) {
                     out.writeByte(128 + status, 1786651364);
                  }

                  key += buffer.data[deltaFirst++];
                  offVelocity += buffer.data[deltaThird++];
                  out.writeByte(key & 127, 831485612);
                  out.writeByte(offVelocity & 127, 1189244112);
               } else if(prevType == 2) {
                  if(statusChanged) {
                     out.writeByte(176 + status, -506809810);
                  }

                  lastController = lastController + buffer.data[controllerDeltaPos++] & 127;
                  out.writeByte(lastController, -1364946156);
                  int controllerDelta;
                  if(lastController == 0 || lastController == 32) {
                     controllerDelta = buffer.data[zeroValues++];
                  } else if(lastController == 1) {
                     controllerDelta = buffer.data[cc1Values++];
                  } else if(lastController == 33) {
                     controllerDelta = buffer.data[cc33Values++];
                  } else if(lastController == 7) {
                     controllerDelta = buffer.data[cc7Values++];
                  } else if(lastController == 39) {
                     controllerDelta = buffer.data[cc39Values++];
                  } else if(lastController == 10) {
                     controllerDelta = buffer.data[cc10Values++];
                  } else if(lastController == 42) {
                     controllerDelta = buffer.data[cc42Values++];
                  } else if(lastController == 99) {
                     controllerDelta = buffer.data[cc99Values++];
                  } else if(lastController == 98) {
                     controllerDelta = buffer.data[cc98Values++];
                  } else if(lastController == 101) {
                     controllerDelta = buffer.data[cc101Values++];
                  } else if(lastController == 100) {
                     controllerDelta = buffer.data[cc100Values++];
                  } else if(lastController == 64 || lastController == 65 || lastController == 120 || lastController == 121 || lastController == 123) {
                     controllerDelta = buffer.data[flagStream++];
                  } else {
                     controllerDelta = buffer.data[otherValues++];
                  }

                  int controllerValue = controllerDelta + controllerValues[lastController];
                  controllerValues[lastController] = controllerValue;
                  out.writeByte(controllerValue & 127, -1610209636);
               } else if(prevType == 3) {
                  if(statusChanged) {
                     out.writeByte(224 + status, -1953783866);
                  }

                  wide = wide + buffer.data[wideLow++] + (buffer.data[wideHighStart++] << 7);
                  out.writeByte(wide & 127, 1379910659);
                  out.writeByte(wide >> 7 & 127, -1157259341);
               } else if(prevType == 4) {
                  if(statusChanged) {
                     out.writeByte(208 + status, 1836110421);
                  }

                  pressure += buffer.data[typeFourValue++];
                  out.writeByte(pressure & 127, -1184467727);
               } else if(prevType == 5) {
                  if(statusChanged) {
                     out.writeByte(160 + status, -594809231);
                  }

                  key += buffer.data[deltaFirst++];
                  keyPressure += buffer.data[typeFiveSecond++];
                  out.writeByte(key & 127, 1912029809);
                  out.writeByte(keyPressure & 127, -2029795269);
               } else {
                  // Program change: the byte is copied as is, with no running sum, from the stream
                  // shared with controllers 0 and 32.
                  if(prevType != 6) {
                     throw new RuntimeException();
                  }

                  if(statusChanged) {
                     out.writeByte(192 + status, 900137098);
                  }

                  out.writeByte(buffer.data[zeroValues++], 1527099814);
               }
            }
         }
      }
   }

   // Records, per program, which keys are played with a non-zero velocity.
   void initInstruments() {
      // Returns at once when the table already exists.
      if(this.instruments != null) {
         return;
      }

      this.instruments = new HashBuckets(16);
      // Per-channel bank and program; channel 9 starts at 128 in both, keeping its programs apart
      // from the 0 to 127 of a program change on bank 0.
      int[] banks = new int[16];
      int[] programs = new int[16];
      programs[9] = 128;
      banks[9] = 128;
      MidiSequenceReader reader = new MidiSequenceReader(this.encoded);
      int trackCount = reader.getTrackCount();

      // Primes each track by reading its first delta time and recording its position.
      for(int track = 0; track < trackCount; ++track) {
         reader.selectTrack(track);
         reader.readTrackDelta(track);
         reader.markTrackPosition(track);
      }

      // Takes the track chosen by nextTrackIndex and handles its events while its time stays at
      // that tick.
      while(true) {
         int index = reader.nextTrackIndex();
         int tick = reader.trackTimes[index];

         while(reader.trackTimes[index] == tick) {
            reader.selectTrack(index);
            int message = reader.readMessage(index);
            // A message of 1 is handled as this track's end; the scan stops once allTracksDone is
            // true, otherwise another track is chosen.
            if(message == 1) {
               reader.finishTrack();
               reader.markTrackPosition(index);
               if(!reader.allTracksDone()) {
                  break;
               }

               return;
            }

            // A message holds the status in its low byte and the two data bytes in bits 8 to 14
            // and 16 to 22.
            int status = message & 240;
            if(status == 176) {
               int channel = message & 15;
               int controller = message >> 8 & 127;
               int value = message >> 16 & 127;
               if(controller == 0) {
                  // Controller 0 sets bits 14 to 20 of the channel's bank and controller 32 bits 7
                  // to 13; each mask clears just those bits first.
                  banks[channel] = (banks[channel] & -2080769) + (value << 14);
               }

               if(controller == 32) {
                  banks[channel] = (banks[channel] & -16257) + (value << 7);
               }
            }

            if(status == 192) {
               int channel = message & 15;
               // Bank-select values 1 and 0 followed by program 5 give 16384 + 5 = 16389.
               programs[channel] = banks[channel] + (message >> 8 & 127);
            }

            if(status == 144) {
               int channel = message & 15;
               int key = message >> 8 & 127;
               // Only note-ons with non-zero velocity mark a key.
               if((message >> 16 & 127) > 0) {
                  // One 128-entry key table per combined bank-and-program value, created on first
                  // use; a played key is set to 1.
                  int bucket = programs[channel];
                  ByteNode node = (ByteNode) this.instruments.take(bucket);
                  if(node == null) {
                     node = new ByteNode(new byte[128]);
                     this.instruments.insert(node, bucket);
                  }

                  node.data[key] = 1;
               }
            }

            // Reads this track's next delta time and position before the loop rechecks its time.
            reader.readTrackDelta(index);
            reader.markTrackPosition(index);
         }
      }
   }

   /**
    * The next initInstruments call builds the key tables again.
    */
   void reset() {
      this.instruments = null;
   }
}
