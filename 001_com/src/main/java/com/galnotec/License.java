/*
 * Holds one user name and serial pair and derives from it whether the program is licensed, which
 * edition code applies, and whether a trial has expired. The no-argument constructor takes the
 * pair from a license server, the command line, a fixed pair for edition lock 23, or the license
 * file; both constructors then pass it to applySerial, which sets all status flags. When
 * LicenseManager.systemPropertySet is on, hardware values are captured or read so applySerial can
 * tie the serial to the machine. verifyOnline posts the pair and hardware values to a server and
 * falls back to verifyOffline's dialog exchange.
 */
package com.galnotec;

import com.galnotec.gui.WF;
import com.galnotec.utils.ScrambleUtil;
import com.galnotec.utils.WFConstants;
import com.galnotec.utils.WFStrings;
import com.galnotec.utils.WFUtils;

import java.awt.Frame;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Random;

import javax.swing.JOptionPane;

/**
 * Represents a single users software lisc.
 */
public class License {
	private String userName;
	private String serialNumber;
	
	/**
	 * Zero means the hash was not captured; applySerial ignores zero hashes when matching
	 * hardware.
	 */
	private int hardwareId1 = 0;
	private int hardwareId2 = 0;
	/**
	 * An empty value disables machine binding, because applySerial then treats the hardware check
	 * as passed.
	 */
	private String macAddress = "";
	private int hardwareId3 = 0;

	/**
	 * Set only by applySerial: the lock or 25 for an empty serial, otherwise the accepted edition
	 * code; it stays 0 when a serial is rejected before that.
	 */
	private int licenseType;
	private boolean licensed = false;
	/**
	 * Both flags are set together by applySerial; an empty serial leaves both true, and an
	 * unlimited serial forces invalid true while licensed may also be true.
	 */
	private boolean invalid = true;

	private final String defaultTitle = Messages.getString(decryptString(""

	));

	/**
	 * Set when a valid serial carries the date field 99999999.
	 */
	private boolean unlimited = false;

	private boolean trialExpired = false;

	/**
	 * Constructs lic info with the given user name and serial number.
	 */
	public License(String aUser, String aSerial) {
		// Without systemPropertySet the hardware fields keep their defaults, so the empty
		// macAddress lets any machine pass.
		if (LicenseManager.systemPropertySet) {
			macAddress = HardwareId.getPropertyValue();
			hardwareId1 = HardwareId.getMacHash();
			hardwareId2 = HardwareId.getTempScriptHash();
			hardwareId3 = HardwareId.getLastOutputHash();
		}
		applySerial(aUser, aSerial);
	}

	/**
	 * Loads existing lic file or command line serial/name.
	 */
	public License() {
		String user = defaultTitle;
		String key = "";
		boolean licenseFileExists = false;
		if (LicenseManager.useLicenseServer) {
			//checking server
			ServerLocator locator = new ServerLocator(LicenseManager.editionLock);
			// A positive status means a server answered; status 2 adds a seven-second pause before
			// the lookup.
			byte bcastStatus = locator.receiveBroadcast(4000);
			boolean bcastValue = bcastStatus > 0 ? true : false;
			if (bcastValue == true) {
				if (bcastStatus == 2) {
					try {
						Thread.sleep(7000);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				//lookup license
				String[] serial = locator.lookup();
				// The lookup result holds the key at index 0 and the user name at index 1.
				key = serial[0];
				user = serial[1];


				// An empty key, or no broadcast at all, shows an error and ends the program with
				// exit status 0.
				if (key.equals("")) {
					JOptionPane.showMessageDialog(WF.mainFrame, Messages.getString(decryptString("")),  //$NON-NLS-1$
							WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}
			} else {
				JOptionPane.showMessageDialog(WF.mainFrame, Messages.getString(decryptString("")),  //$NON-NLS-1$
						WFStrings.ERROR_STRING, JOptionPane.ERROR_MESSAGE);
				System.exit(0);
			}
		} else if(LicenseManager.commandLineSerial != null) {
			user = decryptString("")
			; key = LicenseManager.commandLineSerial;
		} else if (LicenseManager.editionLock == 23) {
			user = decryptString("");
			key = decryptString("");
		} else if (getLicenseFile().exists()) {
			licenseFileExists = true;
		}
		if (licenseFileExists) {
			
			ScrambledInputStream c1 = null;
			try {
				c1 = new ScrambledInputStream(new FileInputStream(getLicenseFile()));
				DataInputStream reader = new DataInputStream(c1);
				user = reader.readUTF();
				key = reader.readUTF();
				// Hardware fields are read under the same flag save uses to write them, so a file
				// written with the flag off cannot be read with it on.
				if(LicenseManager.systemPropertySet) {
					macAddress = reader.readUTF();
					hardwareId1 = reader.readInt();
					hardwareId2 = reader.readInt();
					hardwareId3 = reader.readInt();
				}
			} catch (Exception e) {
				// A read failure keeps whatever was read so far, for example the file's user name
				// with the empty key, and applySerial still runs on it.
				e.printStackTrace();
			} finally {
				try {
					c1.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		applySerial(user, key);
	}
	
	/**
	 * @param frame
	 * @return result code of the verification, 3 on failure
	 */
	public int verifyOnline(Frame frame) {
		try {
			String apv = URLEncoder.encode("" + HardwareId.getPropertyValue(), decryptString(""));

			int mac = HardwareId.getMacHash();
			int temp = HardwareId.getTempScriptHash();
			int outp = HardwareId.getLastOutputHash();

			String name = URLEncoder.encode(userName, decryptString(""));
			String serialHead = "";
			// A non-empty serial shorter than 14 characters makes substring throw, which the outer
			// catch turns into result 3.
			if (!serialNumber.equals("")) {
				serialHead = serialNumber.substring(0, 14);
			}
			String serial = URLEncoder.encode(serialHead, decryptString(""));

			String toValidate = decryptString("")
			+ name + decryptString("")
			+ serial + decryptString("")+ apv + decryptString("")
			+ mac + decryptString("") + temp + decryptString("") + outp;

			URL licServer = new URL(decryptString(""));
			try {
				
				HttpURLConnection c = (HttpURLConnection) licServer.openConnection();
				c.setDoInput(true);
				c.setDoOutput(true);
				c.setUseCaches(false);
				c.setRequestProperty(decryptString(""), decryptString(""));
				
				DataOutputStream out = new DataOutputStream(c.getOutputStream());
				out.writeBytes(toValidate);
				out.flush();
				out.close();
				
				DataInputStream re = new DataInputStream(c.getInputStream());
				String o = "";
				String buf;
				while (null != ((buf = re.readLine()))) {
					o += buf + decryptString("");
				}
				re.close();
				
				// The markers are tested in this order, so a reply containing several returns the
				// earliest one checked.
				if (o.indexOf(decryptString("")) != -1) {
					return 0;
				}
				if (o.indexOf(decryptString("")) != -1) {
					return 1;
				}
				if (o.indexOf(decryptString("")) != -1) {
					return 2;
				}
				if (o.indexOf(decryptString("")) != -1) {
					return 4;
				}
				System.out.println(decryptString(""));
				return 3;
			} catch (Exception e) {
				e.printStackTrace();
				//offline verification
				return verifyOffline(frame, toValidate);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 3;
	}

	/**
	 * Shows the scrambled request to the user and reads a typed response; only a response whose
	 * unscrambled tail parses to the request's hashCode is checked for markers, giving 0, 1, 2 or
	 * 4, otherwise 5, and 6 when the dialog is not confirmed.
	 */
	private int verifyOffline(Frame frame, String input) {
		int hash;
		String offline = ScrambleUtil.scramble(input);
		hash = offline.hashCode();
		MessageInputDialog enableRequest = new MessageInputDialog(frame, offline);
		WFUtils.showCenteredWindow(enableRequest);
		if (enableRequest.isConfirmed()) {
			String response = enableRequest.getInput();
			String unscrambled = ScrambleUtil.unscramble(response);
			int orig_hash = -1;
			try {
				// A parse failure leaves orig_hash at -1, so the response is rejected unless the
				// request hash is itself -1.
				orig_hash = Integer.parseInt(unscrambled.substring(unscrambled.indexOf("")+1));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (hash == orig_hash) {
				if (unscrambled.indexOf(decryptString("")) != -1) {
					return 0;
				}
				if (unscrambled.indexOf(decryptString("")) != -1) {
					return 1;
				}
				if (unscrambled.indexOf(decryptString("")) != -1) {
					return 2;
				}
				if (unscrambled.indexOf(decryptString("")) != -1) {
					return 4;
				}
				return 5;
			} else {
				System.out.println(decryptString(""));
				return 5;
			}
		}
		return 6;
	}

	/**
	 * The file name is fixed; loadPropertiesFile chooses between that name alone and the same name
	 * inside PROGRAM_RESOURCES_FOLDER.
	 */
	private File getLicenseFile() {
		File lic = null;
		if (LicenseManager.loadPropertiesFile) {
			lic = new File(decryptString(""));
		} else {
			lic = new File( WFConstants.PROGRAM_RESOURCES_FOLDER, decryptString(""));
		}
		return lic;
	}

	/**
	 * @param aSerial
	 * @return if given serial number is a valid serial number
	 */
	protected static final boolean isValidSerial(String aSerial) {
		if (aSerial.equals("")) {
			return true;
		}
		try {
			int serialDate = Integer.parseInt(aSerial.substring(0, 8));
			int edition = Integer.parseInt(aSerial.substring(9, 14));
			
			// Only the four edition codes 23 to 26 are accepted before any further work.
			if (edition != 23 && edition != 26 && edition != 25 && edition != 24) {
				return false;
			}
			String d = decryptString("") + serialDate;
			String dateStr = d.substring(d.length() - 8);
			String e = decryptString("") + edition;
			String ed = e.substring(e.length() - 5);
			
			
			
			Random r = new Random(edition * 123456789L + serialDate);
			
			String f = decryptString("")+ Long.toString(Math.abs(r.nextLong()), 18).toUpperCase();
			String rand = f.substring(f.length() - 16);

			return (aSerial.equalsIgnoreCase(dateStr + "" + ed + "" + rand));

			
			
			
		} catch (Exception ex) {
			System.out.println(decryptString(""));
			return false;
		}
	}

	/**
	 * Applies given name and serial numbers.
	 */
	public void applySerial(String aUserName, String aSerial) {
		try {
			userName = aUserName;
			serialNumber = aSerial;
			if (serialNumber.equals("")) {
				licensed = true;
				invalid = true;
				String msg = defaultTitle;
				if (LicenseManager.editionLock != -1) {
					licenseType = LicenseManager.editionLock;
				} else {
					licenseType = 25;
				}
				return;
			}
			// Any non-empty serial must have exactly 31 characters after trimming, or it is
			// rejected before parsing.
			if (aSerial.trim().length() != 31) {
				licensed = false;
				invalid = true;
				return;
			}
			int serialDate = Integer.parseInt(serialNumber.substring(0, 8));
			int edition = Integer.parseInt(serialNumber.substring(9, 14));
		
			// Outside edition lock 23 and server mode, a date field outside 4000-9000 marks a
			// trial, which expires when the license file is more than 3 days old, e.g. 4.5 days; a
			// missing file counts from time zero, so it expires at once.
			if (LicenseManager.editionLock != 23 && !LicenseManager.useLicenseServer) {
				if (serialDate < 4000 || serialDate > 9000) {
					long lastModified = 0;
					if (getLicenseFile().exists()) {
						lastModified = getLicenseFile().lastModified();
					}
					double lastmodDays = (System.currentTimeMillis() - lastModified) / (1000.0 * 60 * 60 * 24);
					if (lastmodDays> 3) {
						trialExpired = true;
						licensed = false;
						invalid = true;
						return;
					}
				}
				
			}

			if ((edition == 25) || (edition == 24) || (edition == 23) || (edition == 26)) {
				boolean validSerial = isValidSerial(aSerial);
				
				boolean macaddrOK = false;
				// On Windows any one non-zero stored hash matching the current one passes;
				// elsewhere the stored address must equal the current property value.
				if (macAddress.equals("") || (edition == 23)) {
					macaddrOK = true;
				} else {
					if(WFConstants.isWindows()) {
						if (hardwareId1 != 0) {
							if (hardwareId1 == HardwareId.getMacHash()) {
								macaddrOK = true;
							}
						}
						if (hardwareId2 != 0) {
							if (hardwareId2 == HardwareId.getTempScriptHash()) {
								macaddrOK = true;
							}
						}
						if (hardwareId3 != 0) {
							if (hardwareId3 == HardwareId.getLastOutputHash()) {
								macaddrOK = true;
							}
						}
					} else {
						macaddrOK = macAddress.equals(HardwareId.getPropertyValue());
					}
				}
				// A serial for another edition than the lock fails even if its checksum matches.
				if(LicenseManager.editionLock != -1 && edition != LicenseManager.editionLock) {
					validSerial = false;
				}
				if (validSerial) {
					if (edition == 23) {
						licenseType = 23;
					} else if (edition == 24) {
						licenseType = 24;
					} else if (edition == 25) {
						licenseType = 25;
					} else if (edition == 26) {
						licenseType = 26;
					}
				}
				// licensed needs both checks; invalid is its exact negation until the unlimited
				// case below.
				licensed = validSerial && macaddrOK;
				invalid = !validSerial || !macaddrOK;
				
				// un-limited lic.
				if (validSerial && (serialDate == 99999999)) {
					invalid = true;
					serialNumber = "";
					unlimited = true;
				}
			}
			 else {
				licensed = false;
				invalid = true;
			}
		} catch (Exception ex) {
			invalid = true;
			licensed = false;
		}
	}

	/**
	 * @return True if the applied serial was an unlimited license
	 */
	public boolean isUnlimited() {
		return unlimited;
	}

	/**
	 * Saves lic info to the license file.
	 */
	public void save() {
		try {
			if (isLicensed()) {
				File lic = getLicenseFile();
				
				XorOutputStream x = new XorOutputStream(new FileOutputStream(lic));
				DataOutputStream writer = new DataOutputStream(x);
				writer.writeUTF(userName);
				writer.writeUTF(serialNumber);
				if(LicenseManager.systemPropertySet) {
					writer.writeUTF(macAddress);
					writer.writeInt(hardwareId1);
					writer.writeInt(hardwareId2);
					writer.writeInt(hardwareId3);
				}
				writer.flush();
				x.close();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}

	/**
	 * @return True if current serial number is valid license
	 */
	public boolean isLicensed() {
		return licensed;
	}

	/**
	 * @return True if current serial number is _not a valid license
	 */
	public boolean isInvalid() {
		return invalid;
	}

	public boolean isTrialExpired() {
		return trialExpired;
	}
	
	/**
	 * @return current serial number
	 */
	public String getSerialNumber() {
		return serialNumber;
	}
	
	/**
	 * @return current user name
	 */
	public String getUserName() {
		return userName;
	}

	public int getLicenseType() {
		return licenseType;
	}

	/**
	 * Same XOR routine as the other classes but with this class's own five masks.
	 */
	private static String decryptString(String string) {
String editString = string;
		char[] editArray = editString.toCharArray();
		int mask;
		for (int count = 0, maxCount = editArray.length; count < maxCount; count++) {
			switch (count % 5) {
			case 0: mask = 88; break;
			case 1: mask = 116; break;
			case 2: mask = 33; break;
			case 3: mask = 121; break;
			default: mask = 74; break;
			}
			editArray[count] = (char) (editArray[count] ^ mask);
		}
		return new String(editArray);
	}
	}
