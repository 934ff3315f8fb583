/*
 * Reads an instrument's XML configuration and loads it into the InstrumentConfiguration singleton
 * and into shared state held on the Constraint and Parameter enum constants. The no-argument entry
 * point picks the source from the INSTRUMENT and SCHEDULER_MODE preferences: for HARPS-N and GIANO
 * in Online mode it asks a local sequencer for the configuration text, and otherwise it opens a
 * bundled class-path resource; a second entry point reads a file path. Both feed one private
 * stream parser, which keeps the parsed root in a field and walks its sections in a fixed order,
 * because later sections look up what earlier ones registered. Per-kind helpers turn each XML
 * element into a template, an observation bloc or a typed keyword object, and the public entry
 * points log exceptions instead of throwing them.
 */
package ch.nortetia.obs.nsts.io;

import ch.nortetia.obs.nsts.communication.SequencerCommunicationClient;
import ch.nortetia.obs.nsts.enums.CheckState;
import ch.nortetia.obs.nsts.enums.Constraint;
import ch.nortetia.obs.nsts.enums.Parameter;
import ch.nortetia.obs.nsts.enums.Preference;
import ch.nortetia.obs.nsts.gui.CheckSequencerPopup;
import ch.nortetia.obs.nsts.model.InstrumentConfiguration;
import ch.nortetia.obs.nsts.model.PreferencesConfiguration;
import ch.nortetia.obs.nsts.structures.AbstractTemplate;
import ch.nortetia.obs.nsts.structures.AcquisitionTemplate;
import ch.nortetia.obs.nsts.structures.CalibrationObservationBloc;
import ch.nortetia.obs.nsts.structures.CalibrationTemplate;
import ch.nortetia.obs.nsts.structures.ObservationTemplate;
import ch.nortetia.obs.nsts.structures.ScienceObservationBloc;
import ch.nortetia.obs.nsts.structures.SolarObservationBloc;
import ch.nortetia.obs.nsts.structures.SolarTemplate;
import ch.nortetia.obs.nsts.structures.TechnicalObservationBloc;
import ch.nortetia.obs.nsts.structures.TechnicalTemplate;
import ch.nortetia.obs.nsts.structures.keywords.AbstractKeyword;
import ch.nortetia.obs.nsts.structures.keywords.AlphaKeyword;
import ch.nortetia.obs.nsts.structures.keywords.BooleanKeyword;
import ch.nortetia.obs.nsts.structures.keywords.DateKeyword;
import ch.nortetia.obs.nsts.structures.keywords.DateTimeKeyword;
import ch.nortetia.obs.nsts.structures.keywords.DeltaKeyword;
import ch.nortetia.obs.nsts.structures.keywords.DoubleKeyword;
import ch.nortetia.obs.nsts.structures.keywords.EnumEditableKeyword;
import ch.nortetia.obs.nsts.structures.keywords.EnumKeyword;
import ch.nortetia.obs.nsts.structures.keywords.IntegerKeyword;
import ch.nortetia.obs.nsts.structures.keywords.RegexpKeyword;
import ch.nortetia.obs.nsts.structures.keywords.TemplateNameKeyword;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Load all the configuration of the software from the instrument configuration file
 */
public class InstrumentConfigParser {
	
	/** Instrument configuration file document */
	private Document document;
	
	/** Root element of the configuration file */
	private Element root;
	
	/** JDOM parser */
	private SAXBuilder saxBuilder = createSaxBuilder();
	
	/**
	 * Builds the parser that the field initializer gives each instance, so one builder is reused
	 * by every parse made through that instance. Fetching of external general entities, external
	 * parameter entities and external DTDs is turned off, so building a document reads only the
	 * given stream. With entity expansion off, entity references stay as reference nodes instead
	 * of being replaced by their text. No validation is requested, so any well-formed document is
	 * accepted and its structure is checked only by the section handlers below.
	 */
	private static SAXBuilder createSaxBuilder(){
		SAXBuilder builder = new SAXBuilder();
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		builder.setExpandEntities(false);
		return builder;
	}
	
	
	// ****************************************************************************************************
    // ********************************** Constructor *****************************************************
    // ****************************************************************************************************
	
	public InstrumentConfigParser(){}
	
	// ****************************************************************************************************
    // ****************** Main part : Parsing of the file *************************************************
    // ****************************************************************************************************
	
	public void parseConfigurationFile() {
		// Chooses the configuration source from the INSTRUMENT preference. HARPS-N and GIANO can
		// read from the sequencer when SCHEDULER_MODE is Online, HARPS, SOPHIE and ESPRESSO always
		// use their bundled resource, and any other value falls back to the HARPS-N resource. Each
		// comparison is exact and case-sensitive, so a preference of Sophie takes the default
		// branch and loads the HARPS-N file.
		try{
			// Only the resource branches assign this stream. The sequencer branches build their
			// own byte stream and leave it null, and the close step at the end checks for that.
			InputStream is = null;
			if(PreferencesConfiguration.getInstance().getStringPreference(Preference.INSTRUMENT).equals("HARPS-N")){
				
				// Any mode other than exactly Online loads the bundled HARPS-N file without
				// contacting the sequencer.
				if (PreferencesConfiguration.getInstance().getStringPreference(Preference.SCHEDULER_MODE).equals("Online")) {
					// The sequencer is expected on the local host at port 3000, and a new client
					// is created on each call.
					SequencerCommunicationClient harpnClient = new SequencerCommunicationClient("localhost",3000);
					String sequencerAlive = harpnClient.testAlive();
					// Only the exact reply Alive counts as reachable. A null reply or any other
					// text leads to the popup branch.
					if (sequencerAlive != null && sequencerAlive.equals("Alive")) {
						// The returned text must be a complete XML configuration document, and it
						// is parsed in place of the bundled file.
						String config = harpnClient.getTemplatesConfig();
						// The configuration string is turned into bytes in UTF-8, the encoding the
						// configuration files declare.
						parseConfigurationFile(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)));
					} else {
						// After the popup is created, the method re-enters itself, so both
						// preferences are read again and the whole choice repeats. If the
						// sequencer still does not answer Alive and the mode is still Online, the
						// popup and the retry happen again.
						new CheckSequencerPopup();
						parseConfigurationFile();
					} 
				}
				else {
					is = InstrumentConfigParser.class.getResourceAsStream("/config/HarpnConfig.xml");
					// The resource path is absolute on the class path. getResourceAsStream returns
					// null when no such resource is packaged.
					parseConfigurationFile(is);
				}
			} else if(PreferencesConfiguration.getInstance().getStringPreference(Preference.INSTRUMENT).equals("GIANO")){
				// Same sequencer check as for HARPS-N, with the same host, port and retry. Only
				// the offline resource differs.
				if (PreferencesConfiguration.getInstance().getStringPreference(Preference.SCHEDULER_MODE).equals("Online")) {
					// A separate client is created for this branch, with the same local host and
					// port 3000 as the HARPS-N branch.
					SequencerCommunicationClient gianoClient = new SequencerCommunicationClient("localhost",3000);
					String sequencerAlive = gianoClient.testAlive();
					if (sequencerAlive != null && sequencerAlive.equals("Alive")) {
						String config = gianoClient.getTemplatesConfig();
						parseConfigurationFile(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)));
					} else {
						// The retry re-reads the preferences, so changing the instrument or the
						// mode while the popup is shown changes the branch taken on the next pass.
						new CheckSequencerPopup();
						parseConfigurationFile();
					} 
				}
				else {
					is = InstrumentConfigParser.class.getResourceAsStream("/config/GianoConfig.xml");
					parseConfigurationFile(is);
				}	
			}
			else if(PreferencesConfiguration.getInstance().getStringPreference(Preference.INSTRUMENT).equals("HARPS")){
				is = InstrumentConfigParser.class.getResourceAsStream("/config/HarpsConfig.xml");
				// HARPS has no Online path: it always reads the bundled HARPS file, whatever
				// SCHEDULER_MODE says.
				parseConfigurationFile(is);
			}
			else if(PreferencesConfiguration.getInstance().getStringPreference(Preference.INSTRUMENT).equals("SOPHIE")){
				is = InstrumentConfigParser.class.getResourceAsStream("/config/SophieConfig.xml");
				// Like HARPS, SOPHIE ignores the scheduler mode and always reads its bundled
				// resource.
				parseConfigurationFile(is);
			}
			else if(PreferencesConfiguration.getInstance().getStringPreference(Preference.INSTRUMENT).equals("ESPRESSO")){
				is = InstrumentConfigParser.class.getResourceAsStream("/config/EspressoConfig.xml");
				// ESPRESSO also reads only its bundled resource.
				parseConfigurationFile(is);
			}	
			// default choice
			else {
				is = InstrumentConfigParser.class.getResourceAsStream("/config/HarpnConfig.xml");
				// Default for any unrecognised instrument name, including one that differs only in
				// case or spacing from a listed name.
				parseConfigurationFile(is);
			}
			// Closing happens only after the parse has returned, and only for resource streams. In
			// the online branches `is` stays null and nothing is closed, because a byte array
			// stream holds no outside resource.
			if(is != null){
				is.close();
			}
			
		}catch(IOException ioe){
			// Reached by IOExceptions that escape the branches above, such as one from close. The
			// stream parser catches its own read errors.
			LogWriter.getInstance().printErrorLog("I/O Exception thrown while trying to read config file !");
		} catch(Exception e){
			// Runtime failures inside the parse end up here with a stack trace. Examples are a
			// NullPointerException from an element without a type attribute, or a
			// NumberFormatException from an INT or DOUBLE keyword default. Whatever was registered
			// before the failure stays in InstrumentConfiguration, and the later sections of the
			// document are not read.
			LogWriter.getInstance().printErrorLog("Error while trying to read config file !");
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses a configuration file from disk. Any failure, including a missing file, is only
	 * logged.
	 */
	public void parseConfigurationFile(String filePath){
		// try-with-resources closes the file stream after the parse, both when it returns and when
		// it throws.
		try(InputStream is = new FileInputStream(new File(filePath))){
		   parseConfigurationFile(is);
		   
		}catch(Exception e){
			// One message covers a missing or unreadable file and any runtime failure inside the
			// parse. The exception itself is not printed, so its kind is not shown in the log.
			LogWriter.getInstance().printErrorLog("Problem while trying to parse configuration file");
		}
	}
	
	/**
	 * Shared by both public entry points. The parsed root is stored in a field because
	 * extractConstraints and extractKeywordsMapping read it instead of taking a parameter, so root
	 * must be assigned before they run. A second parse replaces document and root. This method
	 * never clears InstrumentConfiguration first, so its add calls come on top of whatever earlier
	 * parses registered. The section order also matters: templates are registered before
	 * observation blocs, which look them up by name.
	 */
	private void parseConfigurationFile(InputStream is){
		try {
		    // reading configuration file
			document = saxBuilder.build(is);
			root = document.getRootElement();
			// The root's instrument attribute names the configuration. Without it, the name is set
			// to the text No name and a warning is logged.
			if(root.getAttributeValue("instrument")!=null){
				InstrumentConfiguration.getInstance().setConfigName(root.getAttributeValue("instrument"));
			}else{
				LogWriter.getInstance().printWarningLog("No configuration name found. Set to \"No name\" by default");
				InstrumentConfiguration.getInstance().setConfigName("No name");
			}
			
			/** Constraints section */
			extractConstraints();
			/** custom keywords set */
			extractKeywordsMapping();
			/** Template keyword section : keyword fields  = xml Element findable by their name "template_parameter" */
			List<Element> generalKeywordElements = root.getChildren("template_parameter");
			// Only direct children of the root named template_parameter are read here. Those
			// nested under template_type or template elements are handled by later steps.
			for(Element parameter : generalKeywordElements){
				// An element with an unrecognised type yields null, and the null is added to both
				// collections as it is.
				AbstractKeyword generalKeyword = extractKeywordFromElement(parameter);
				InstrumentConfiguration.getInstance().addTemplateGeneralKeyword(generalKeyword);
				// The template dictionary is filled everywhere a template_parameter is turned into
				// a keyword: at root level, in type blocks and inside templates. It therefore
				// collects every template keyword the file defines.
				InstrumentConfiguration.getInstance().addTemplateKeywordToDictionnary(generalKeyword);
			}
			/** Template keyword section : type block of the configuration file */
			List<Element> templateTypeElements = root.getChildren("template_type");
			// The type attribute is required. When it is absent, getAttributeValue returns null
			// and the equals call throws a NullPointerException. The catches of this method do not
			// cover that exception, so the rest of the document is skipped and the public caller
			// logs the failure. The values acq, tec, obs, cal and sol each add general keywords
			// for one template kind.
			for(Element templateTypeElement : templateTypeElements){
				if(templateTypeElement.getAttributeValue("type").equals("acq")){
					extractAcquisitionTemplateGeneralKeywords(templateTypeElement);
				}else if(templateTypeElement.getAttributeValue("type").equals("tec")){
					extractTechnicalTemplateGeneralKeywords(templateTypeElement);
				}else if(templateTypeElement.getAttributeValue("type").equals("obs")){
					extractObservationTemplateGeneralKeywords(templateTypeElement);
				}else if(templateTypeElement.getAttributeValue("type").equals("cal")){
					extractCalibrationTemplateGeneralKeywords(templateTypeElement);
				}else if(templateTypeElement.getAttributeValue("type").equals("sol")){
					extractSolarTemplateGeneralKeywords(templateTypeElement);
				}else{
					// An unknown type value is only logged, and the block's parameters are not
					// read at all.
					LogWriter.getInstance().printWarningLog("Unknown type for Template found in Configuration file");
				}
			}
			/** Templates defined in the configuration file ("foc" templates are handled as observation templates) */
			List<Element> templateElements = root.getChildren("template");
			// Templates must be registered before the observation section below, because
			// observation blocs find their templates by name. The type foc is built by the
			// observation template handler, so it joins the same set as obs. A missing type
			// attribute fails here in the same way as for type blocks.
			for(Element templateElement : templateElements){
				if(templateElement.getAttributeValue("type").equals("acq")){
					extractAcquisitionTemplate(templateElement);
				}else if(templateElement.getAttributeValue("type").equals("tec")){
					extractTechnicalTemplate(templateElement);
				}else if(templateElement.getAttributeValue("type").equals("obs") || templateElement.getAttributeValue("type").equals("foc")){
					extractObservationTemplate(templateElement);
				}else if(templateElement.getAttributeValue("type").equals("cal")){
					extractCalibrationTemplate(templateElement);
				}else if(templateElement.getAttributeValue("type").equals("sol")){
					extractSolarTemplate(templateElement);
				}else{
					// An unrecognised template type is skipped with a warning, and any observation
					// that names that template will not find it.
					LogWriter.getInstance().printWarningLog("Unknown type for Template found in Configuration file");
				}
			}
			/** Observation keyword section : keyword fields  = xml Element findable by their name "observation_parameter" */
			List<Element> generalObservationKeywordElements = root.getChildren("observation_parameter");
			// Records each root-level observation_parameter in two places, as for template
			// parameters: among the observation general keywords and in the observation
			// dictionary.
			for(Element parameter : generalObservationKeywordElements){
				AbstractKeyword generalKeyword = extractKeywordFromElement(parameter);
				InstrumentConfiguration.getInstance().addObservationGeneralKeyword(generalKeyword);
				// The observation dictionary is filled from root-level parameters,
				// observation_type blocks and each observation element's own parameters.
				InstrumentConfiguration.getInstance().addObservationKeywordToDictionnary(generalKeyword);
			}
			/** Observation keyword section : type block of the configuration file */
			List<Element> observationTypeElements = root.getChildren("observation_type");
			// Observation types are cal, sci, tec and sol. There is no acq observation type, so an
			// acq block here is logged as unknown and its parameters are ignored.
			for(Element observationTypeElement : observationTypeElements){
				if(observationTypeElement.getAttributeValue("type").equals("cal")){
					extractCalibrationObservationGeneralKeywords(observationTypeElement);
				}else if(observationTypeElement.getAttributeValue("type").equals("sci")){
					extractScienceObservationGeneralKeywords(observationTypeElement);
				}else if(observationTypeElement.getAttributeValue("type").equals("tec")){
					extractTechnicalObservationGeneralKeywords(observationTypeElement);
				}else if(observationTypeElement.getAttributeValue("type").equals("sol")){
					extractSolarObservationGeneralKeywords(observationTypeElement);
				}else{
					LogWriter.getInstance().printWarningLog("Unknown type for Observation found in Configuration file");
				}
			}
			// Basic observation blocs of each type, added to the instrument configuration and set as the basic ones
			CalibrationObservationBloc baseCalibrationObservationBloc = new CalibrationObservationBloc("OB_Calibration");
			// The four basic blocs are created with fixed names before the prebuilt blocs are
			// read. Each observation kind therefore has a basic bloc even when the file defines no
			// observation elements. Each basic bloc is both added to its kind's collection and set
			// as that kind's basic bloc.
			InstrumentConfiguration.getInstance().addCalibrationObservation(baseCalibrationObservationBloc);
			InstrumentConfiguration.getInstance().setBasicCalibrationObservationBloc(baseCalibrationObservationBloc);
			
			ScienceObservationBloc baseScienceObservationBloc = new ScienceObservationBloc("OB_Science");
			InstrumentConfiguration.getInstance().addScienceObservation(baseScienceObservationBloc);
			InstrumentConfiguration.getInstance().setBasicScienceObservationBloc(baseScienceObservationBloc);
			
			TechnicalObservationBloc baseTechnicalObservationBloc = new TechnicalObservationBloc("OB_Technical");
			InstrumentConfiguration.getInstance().addTechnicalObservation(baseTechnicalObservationBloc);
			InstrumentConfiguration.getInstance().setBasicTechnicalObservationBloc(baseTechnicalObservationBloc);
			
			SolarObservationBloc baseSolarObservationBloc = new SolarObservationBloc("OB_Solar");
			InstrumentConfiguration.getInstance().addSolarObservation(baseSolarObservationBloc);
			InstrumentConfiguration.getInstance().setBasicSolarObservationBloc(baseSolarObservationBloc);
			
			/** Observation blocs : prebuilt set defined in the configuration file */
			List<Element> observationElements = root.getChildren("observation");
			// Observation elements use the same type names as observation_type blocks. Each one
			// builds a bloc with its own keywords and its list of templates.
			for(Element observationElement : observationElements){
				if(observationElement.getAttributeValue("type").equals("cal")){
					extractCalibrationObservation(observationElement);
				}else if(observationElement.getAttributeValue("type").equals("sci")){
					extractScienceObservation(observationElement);
				}else if(observationElement.getAttributeValue("type").equals("tec")){
					extractTechnicalObservation(observationElement);
				}else if(observationElement.getAttributeValue("type").equals("sol")){
					extractSolarObservation(observationElement);
				}else{
					LogWriter.getInstance().printWarningLog("Unknown type for Observation found in configuration file");
				}
			}
			/** Names of the main template keywords */
			Element mainKeywordsElement = root.getChild("main_template_parameters");
			// The section is optional. Each template_parameter inside it contributes only its name
			// attribute, and entries without a name are skipped. No keyword object is built here,
			// so type, default and the other attributes are ignored.
			if(mainKeywordsElement!=null){
				List<Element> mainParametersList = mainKeywordsElement.getChildren("template_parameter");
				for(Element mainParameter : mainParametersList){
					String keywordName = mainParameter.getAttributeValue("name");
					if(keywordName!=null){
						InstrumentConfiguration.getInstance().addMainKeywordName(keywordName);
					}
				}
			}
			/** Setup of some constants */
			Element constantsElement = root.getChild("constants");
			// Constants come last. Each one overwrites a static field of InstrumentConfiguration,
			// and when the section is absent every such field keeps its current value.
			if(constantsElement!=null){
				List<Element> constantsList = constantsElement.getChildren("constant");
				for(Element constantElement : constantsList){
					extractConstantElement(constantElement);
				}
			}
		}catch(JDOMException jdomeException){
			// Only checked errors from build are caught in this method. Runtime exceptions from
			// the section handlers pass on to the public caller.
			LogWriter.getInstance().printErrorLog("JDOM Exception thrown while trying to parse the config file");
			jdomeException.printStackTrace();
		}catch(IOException ioException){
			// Only build can throw this exception, so nothing from the document has been
			// registered when it is logged.
			LogWriter.getInstance().printErrorLog("IO Exception thrown while trying to parse the config file");
			ioException.printStackTrace();
		}
	}
	
	/**
	 * Reads the constraints section of root and updates the matching Constraint enum constants,
	 * whose state is shared by the whole program. A constraint is marked set as soon as its name
	 * is recognised, before min, max and type are read. A bad min or max is therefore logged, but
	 * the constraint still counts as set and that bound keeps whatever value it had. This method
	 * never clears the set flag, so constraints set by an earlier parse stay set.
	 */
	private void extractConstraints(){
		Element constraintsElement = root.getChild("constraints");
		if(constraintsElement!=null){
			List<Element> constraintList = constraintsElement.getChildren("constraint");
			for(Element constraintElement : constraintList){
				if(constraintElement.getAttributeValue("name")!=null){
					// When the lookup returns null, the element is logged as having an unknown
					// name and is skipped.
					Constraint constraint = Constraint.getConstraintFromName(constraintElement.getAttributeValue("name"));
					if(constraint!=null){
						constraint.setIsSet(true);
						if(constraintElement.getAttributeValue("min") != null){
							try{
								// Each bound is parsed and caught on its own. For example,
								// min="low" logs an error, and max and type are still read.
								double minValue = Double.parseDouble(constraintElement.getAttributeValue("min"));
								constraint.setMin(minValue);
							}catch(Exception e){
								LogWriter.getInstance().printErrorLog("Can't parse min value for constraint -> " + constraintElement.getAttributeValue("name"));
							}
						}
						if(constraintElement.getAttributeValue("max") != null){
							try{
								double maxValue = Double.parseDouble(constraintElement.getAttributeValue("max"));
								constraint.setMaxValue(maxValue);
							}catch(Exception e){
								LogWriter.getInstance().printErrorLog("Can't parse max value for constraint -> " + constraintElement.getAttributeValue("name"));
							}
						}
						// An unknown type name leaves the state type unchanged.
						if(constraintElement.getAttributeValue("type")!=null){
							// The type text is looked up through CheckState.getCheckStateFromName.
							// No log line is written when it does not resolve.
							CheckState checkState = CheckState.getCheckStateFromName(constraintElement.getAttributeValue("type"));
							if(checkState!=null){
								constraint.setStateType(checkState);
							}
						}
					}else{
						LogWriter.getInstance().printErrorLog("Unknown name for constraint found in configuration file -> " +constraintElement.getAttributeValue("name"));
					}
				}else{
					LogWriter.getInstance().printErrorLog("Name not found for a constraint element in configuration file.");
				}
			}
		}else{
			LogWriter.getInstance().printErrorLog("No constraint found in configuration file.");
		}
		// Logs the final state of every constraint, including those absent from the file, so the
		// log shows what the whole run will use. A constraint with max 2.0 and min 0.5 is reported
		// with those two numbers and its state type.
		for(Constraint constraint : Constraint.values())
			if(!constraint.isSet())
				LogWriter.getInstance().printInformationLog("Constraint "+constraint.toString()+" not set!");
			else
				LogWriter.getInstance().printInformationLog("Constraint "+constraint.toString()+" set with max = "+constraint.getMaxValue()+"   min = "+constraint.getMinValue()+"   type = "+constraint.getStateType().toString());
		
	}
	
	/**
	 * Links local parameter names to the keyword names given in the mapping attribute, by setting
	 * state on the Parameter enum constant found through getParameterFromName. An entry is applied
	 * only when the local name resolves and mapping is present. Otherwise one error message is
	 * logged for either cause. A missing keyword_mapping section is logged as an error, but
	 * parsing continues.
	 */
	private void extractKeywordsMapping(){
		Element keywordsMappingElement = root.getChild("keyword_mapping");
		if(keywordsMappingElement!=null){
			List<Element> mappingList = keywordsMappingElement.getChildren("parameter");
			for(Element element : mappingList){
				if(element.getAttributeValue("local")!=null){
					Parameter parameter = Parameter.getParameterFromName(element.getAttributeValue("local"));
					if(parameter!=null && element.getAttributeValue("mapping")!=null){
						parameter.setKeywordMapping(element.getAttributeValue("mapping"));
					}else{
						LogWriter.getInstance().printErrorLog("Keyword mapping error on the configuration file. The local name of parameter or the mapping is incorrect");
					}
				}else{
					LogWriter.getInstance().printErrorLog("Keyword mapping with no local name of parameter found in configuration file.");
				}
			}
		}else{
			LogWriter.getInstance().printErrorLog("No set of keywords mapping on the configuration file.");
		}
		
	}
	
	/**
	 * Builds one named calibration bloc. Its own observation_parameter keywords are added first,
	 * each also entered in the observation dictionary. Its template children are added next, in
	 * document order, each looked up by name among the templates registered earlier. A template
	 * name with no match, or a template child with no name, is skipped without a log entry. The
	 * bloc is registered only after all its children are processed. An element without a name
	 * produces no bloc.
	 */
	private void extractCalibrationObservation(Element observationElement){
		
		if(observationElement.getAttributeValue("name")!=null){
			CalibrationObservationBloc calibrationObservation = new CalibrationObservationBloc(observationElement.getAttributeValue("name"));
			
			List<Element> keywords = observationElement.getChildren("observation_parameter");
			for(Element keywordElement : keywords){
				AbstractKeyword newKeyword = extractKeywordFromElement(keywordElement);
				calibrationObservation.addKeyword(newKeyword);
				InstrumentConfiguration.getInstance().addObservationKeywordToDictionnary(newKeyword);
			}
			List<Element> templates = observationElement.getChildren("template");
			for(Element templateElement : templates){
				if(templateElement.getAttributeValue("name")!=null){
					// The lookup goes through getTemplateByName, so the template must have been
					// defined in the template section of this or an earlier parse.
					AbstractTemplate newTemplate = InstrumentConfiguration.getInstance().getTemplateByName(templateElement.getAttributeValue("name"));
					if(newTemplate != null){
						calibrationObservation.add(newTemplate);
					}
				}
			}
			InstrumentConfiguration.getInstance().addCalibrationObservation(calibrationObservation);
		}else{
			LogWriter.getInstance().printErrorLog("No name found for observation in Config file");
		}
	}
	
	/**
	 * Same steps as extractCalibrationObservation, building a solar bloc registered through
	 * addSolarObservation.
	 */
	private void extractSolarObservation(Element observationElement){
		
		if(observationElement.getAttributeValue("name")!=null){
			SolarObservationBloc solarObservation = new SolarObservationBloc(observationElement.getAttributeValue("name"));
			
			List<Element> keywords = observationElement.getChildren("observation_parameter");
			for(Element keywordElement : keywords){
				AbstractKeyword newKeyword = extractKeywordFromElement(keywordElement);
				solarObservation.addKeyword(newKeyword);
				InstrumentConfiguration.getInstance().addObservationKeywordToDictionnary(newKeyword);
			}
			List<Element> templates = observationElement.getChildren("template");
			for(Element templateElement : templates){
				if(templateElement.getAttributeValue("name")!=null){
					AbstractTemplate newTemplate = InstrumentConfiguration.getInstance().getTemplateByName(templateElement.getAttributeValue("name"));
					if(newTemplate != null){
						solarObservation.add(newTemplate);
					}
				}
			}
			InstrumentConfiguration.getInstance().addSolarObservation(solarObservation);
		}else{
			LogWriter.getInstance().printErrorLog("No name found for observation in Config file");
		}
	}
	
	/**
	 * Same steps as extractCalibrationObservation, building a science bloc registered through
	 * addScienceObservation.
	 */
	private void extractScienceObservation(Element observationElement){
		
		if(observationElement.getAttributeValue("name")!=null){
			ScienceObservationBloc scienceObservation = new ScienceObservationBloc(observationElement.getAttributeValue("name"));
			
			List<Element> keywords = observationElement.getChildren("observation_parameter");
			for(Element keywordElement : keywords){
				AbstractKeyword newKeyword = extractKeywordFromElement(keywordElement);
				scienceObservation.addKeyword(newKeyword);
				InstrumentConfiguration.getInstance().addObservationKeywordToDictionnary(newKeyword);
			}
			List<Element> templates = observationElement.getChildren("template");
			for(Element templateElement : templates){
				if(templateElement.getAttributeValue("name")!=null){
					// Templates of any kind can be referenced here, because the lookup is by name
					// alone.
					AbstractTemplate newTemplate = InstrumentConfiguration.getInstance().getTemplateByName(templateElement.getAttributeValue("name"));
					if(newTemplate != null){
						scienceObservation.add(newTemplate);
					}
				}
			}
			InstrumentConfiguration.getInstance().addScienceObservation(scienceObservation);
		}else{
			LogWriter.getInstance().printErrorLog("No name found for observation in Config file");
		}
	}
	
	/**
	 * Same steps as extractCalibrationObservation, building a technical bloc registered through
	 * addTechnicalObservation.
	 */
	private void extractTechnicalObservation(Element observationElement){
		
		if(observationElement.getAttributeValue("name")!=null){
			TechnicalObservationBloc technicalObservation = new TechnicalObservationBloc(observationElement.getAttributeValue("name"));
			
			List<Element> keywords = observationElement.getChildren("observation_parameter");
			for(Element keywordElement : keywords){
				AbstractKeyword newKeyword = extractKeywordFromElement(keywordElement);
				technicalObservation.addKeyword(newKeyword);
				InstrumentConfiguration.getInstance().addObservationKeywordToDictionnary(newKeyword);
			}
			List<Element> templates = observationElement.getChildren("template");
			for(Element templateElement : templates){
				if(templateElement.getAttributeValue("name")!=null){
					AbstractTemplate newTemplate = InstrumentConfiguration.getInstance().getTemplateByName(templateElement.getAttributeValue("name"));
					if(newTemplate != null){
						technicalObservation.add(newTemplate);
					}
				}
			}
			InstrumentConfiguration.getInstance().addTechnicalObservation(technicalObservation);
		}else{
			LogWriter.getInstance().printErrorLog("No name found for observation in Config file");
		}
	}
	
	/**
	 * Builds one acquisition template, registers it and, when its default attribute is true, makes
	 * it the default acquisition template. The texpcal flag is read case-insensitively: true,
	 * TRUE, t and T give true. A missing attribute or any other text, such as yes or 1, gives
	 * false. An element without a name is only logged, and no template is created.
	 */
	private void extractAcquisitionTemplate(Element templateElement){
		if(templateElement.getAttributeValue("name")!=null){
			
			AcquisitionTemplate acquisitionTemplate;
			if(templateElement.getAttributeValue("texpcal") != null) {
				boolean texpcal = (templateElement.getAttributeValue("texpcal").toLowerCase().equals("true")) || (templateElement.getAttributeValue("texpcal").toLowerCase().equals("t"));
				acquisitionTemplate = new AcquisitionTemplate(templateElement.getAttributeValue("name"),texpcal);
			}
			else {
				acquisitionTemplate = new AcquisitionTemplate(templateElement.getAttributeValue("name"),false);
			}
				
			// Each template_parameter child becomes a keyword of this template and is also added
			// to the shared template dictionary.
			List<Element> keywords = templateElement.getChildren("template_parameter");
			for(Element keywordElement : keywords){
				AbstractKeyword newKeyword = extractKeywordFromElement(keywordElement);
				acquisitionTemplate.addKeyword(newKeyword);
				InstrumentConfiguration.getInstance().addTemplateKeywordToDictionnary(newKeyword);
			}
			// The six numeric attributes are optional and are parsed one at a time. A bad value,
			// such as pointing="90s", logs a warning and leaves that setter uncalled, while the
			// remaining attributes are still read.
			if (templateElement.getAttributeValue("pointing") != null ){
				try{
					double pointing = Double.parseDouble(templateElement.getAttributeValue("pointing"));
					acquisitionTemplate.setTelescopePointing(pointing);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on pointing attribute in config file");
				}
			}
			if (templateElement.getAttributeValue("instrument_setup") !=null){
				try{
					double instrumentSetup = Double.parseDouble(templateElement.getAttributeValue("instrument_setup"));
					acquisitionTemplate.setInstrumentSetup(instrumentSetup);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on instrument_setup attribute in config file");
				}
			}
			if(templateElement.getAttributeValue("ccd_flush") != null){
				try{
					double ccdFlush = Double.parseDouble(templateElement.getAttributeValue("ccd_flush"));
					acquisitionTemplate.setCcdFlush(ccdFlush);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on ccd_flush attribute in config file");
				}
			}
			if(templateElement.getAttributeValue("read_high") != null){
				try{
					double highRead = Double.parseDouble(templateElement.getAttributeValue("read_high"));
					acquisitionTemplate.setHighRead(highRead);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on read_high attribute in config file");
				}
			}
			if(templateElement.getAttributeValue("read_low") != null){
				try{
					double lowRead = Double.parseDouble(templateElement.getAttributeValue("read_low"));
					acquisitionTemplate.setLowRead(lowRead);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on low_high attribute in config file");
				}
			}
			if(templateElement.getAttributeValue("disk_save") != null){
				try{
					double diskSave = Double.parseDouble(templateElement.getAttributeValue("disk_save"));
					acquisitionTemplate.setSaveDisk(diskSave);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on disk_save attribute in config file");
				}
			}
			
			InstrumentConfiguration.getInstance().addAcquisitionTemplate(acquisitionTemplate);
			// Only the text true, in any case, marks the default. Unlike texpcal, t is not
			// accepted here. The template is registered before this check, and
			// setDefaultAcquisitionTemplate is called for each template marked default, in
			// document order.
			if(templateElement.getAttributeValue("default")!=null){
				if(templateElement.getAttributeValue("default").toLowerCase().equals("true")){
					InstrumentConfiguration.getInstance().setDefaultAcquisitionTemplate(acquisitionTemplate);
				}
			}
		}else{
			LogWriter.getInstance().printErrorLog("No name found for Template in Config file");
		}
	}
	
	/**
	 * Same steps as extractAcquisitionTemplate, building a technical template registered through
	 * addTechnicalTemplate. No default attribute is read for this kind.
	 */
	private void extractTechnicalTemplate(Element templateElement){
		if(templateElement.getAttributeValue("name")!=null){
			TechnicalTemplate technicalTemplate;
			if(templateElement.getAttributeValue("texpcal") != null) {
				boolean texpcal = (templateElement.getAttributeValue("texpcal").toLowerCase().equals("true")) || (templateElement.getAttributeValue("texpcal").toLowerCase().equals("t"));
				technicalTemplate = new TechnicalTemplate(templateElement.getAttributeValue("name"),texpcal);
			}
			else {
				technicalTemplate = new TechnicalTemplate(templateElement.getAttributeValue("name"),false);
			}
			List<Element> keywords = templateElement.getChildren("template_parameter");
			for(Element keywordElement : keywords){
				AbstractKeyword newKeyword = extractKeywordFromElement(keywordElement);
				technicalTemplate.addKeyword(newKeyword);
				InstrumentConfiguration.getInstance().addTemplateKeywordToDictionnary(newKeyword);
			}
			if (templateElement.getAttributeValue("pointing") != null ){
				try{
					double pointing = Double.parseDouble(templateElement.getAttributeValue("pointing"));
					technicalTemplate.setTelescopePointing(pointing);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on pointing attribute in config file");
				}
			}
			if (templateElement.getAttributeValue("instrument_setup") !=null){
				try{
					double instrumentSetup = Double.parseDouble(templateElement.getAttributeValue("instrument_setup"));
					technicalTemplate.setInstrumentSetup(instrumentSetup);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on instrument_setup attribute in config file");
				}
			}
			if(templateElement.getAttributeValue("ccd_flush") != null){
				try{
					double ccdFlush = Double.parseDouble(templateElement.getAttributeValue("ccd_flush"));
					technicalTemplate.setCcdFlush(ccdFlush);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on ccd_flush attribute in config file");
				}
			}
			if(templateElement.getAttributeValue("read_high") != null){
				try{
					double highRead = Double.parseDouble(templateElement.getAttributeValue("read_high"));
					technicalTemplate.setHighRead(highRead);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on read_high attribute in config file");
				}
			}
			if(templateElement.getAttributeValue("read_low") != null){
				try{
					double lowRead = Double.parseDouble(templateElement.getAttributeValue("read_low"));
					technicalTemplate.setLowRead(lowRead);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on low_high attribute in config file");
				}
			}
			if(templateElement.getAttributeValue("disk_save") != null){
				try{
					double diskSave = Double.parseDouble(templateElement.getAttributeValue("disk_save"));
					technicalTemplate.setSaveDisk(diskSave);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on disk_save attribute in config file");
				}
			}
			InstrumentConfiguration.getInstance().addTechnicalTemplate(technicalTemplate);
		}else{
			LogWriter.getInstance().printErrorLog("No name found for Template in Config file");
		}
	}
	
	/**
	 * Same steps as extractAcquisitionTemplate, building an observation template. It is used for
	 * both obs and foc elements. A default attribute equal to true, in any case, sets the default
	 * observation template.
	 */
	private void extractObservationTemplate(Element templateElement){
		if(templateElement.getAttributeValue("name")!=null){
			ObservationTemplate observationTemplate;
			if(templateElement.getAttributeValue("texpcal") != null) {
				boolean texpcal = (templateElement.getAttributeValue("texpcal").toLowerCase().equals("true")) || (templateElement.getAttributeValue("texpcal").toLowerCase().equals("t"));
				observationTemplate = new ObservationTemplate(templateElement.getAttributeValue("name"),texpcal);
			}
			else {
				observationTemplate = new ObservationTemplate(templateElement.getAttributeValue("name"),false);
			}
			List<Element> keywords = templateElement.getChildren("template_parameter");
			for(Element keywordElement : keywords){
				AbstractKeyword newKeyword = extractKeywordFromElement(keywordElement);
				observationTemplate.addKeyword(newKeyword);
				InstrumentConfiguration.getInstance().addTemplateKeywordToDictionnary(newKeyword);
			}
			if (templateElement.getAttributeValue("pointing") != null ){
				try{
					double pointing = Double.parseDouble(templateElement.getAttributeValue("pointing"));
					observationTemplate.setTelescopePointing(pointing);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on pointing attribute in config file");
				}
			}
			if (templateElement.getAttributeValue("instrument_setup") !=null){
				try{
					double instrumentSetup = Double.parseDouble(templateElement.getAttributeValue("instrument_setup"));
					observationTemplate.setInstrumentSetup(instrumentSetup);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on instrument_setup attribute in config file");
				}
			}
			if(templateElement.getAttributeValue("ccd_flush") != null){
				try{
					double ccdFlush = Double.parseDouble(templateElement.getAttributeValue("ccd_flush"));
					observationTemplate.setCcdFlush(ccdFlush);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on ccd_flush attribute in config file");
				}
			}
			if(templateElement.getAttributeValue("read_high") != null){
				try{
					double highRead = Double.parseDouble(templateElement.getAttributeValue("read_high"));
					observationTemplate.setHighRead(highRead);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on read_high attribute in config file");
				}
			}
			if(templateElement.getAttributeValue("read_low") != null){
				try{
					double lowRead = Double.parseDouble(templateElement.getAttributeValue("read_low"));
					observationTemplate.setLowRead(lowRead);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on low_high attribute in config file");
				}
			}
			if(templateElement.getAttributeValue("disk_save") != null){
				try{
					double diskSave = Double.parseDouble(templateElement.getAttributeValue("disk_save"));
					observationTemplate.setSaveDisk(diskSave);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on disk_save attribute in config file");
				}
			}
			
			InstrumentConfiguration.getInstance().addObservationTemplate(observationTemplate);
			if(templateElement.getAttributeValue("default")!=null){
				if(templateElement.getAttributeValue("default").toLowerCase().equals("true")){
					InstrumentConfiguration.getInstance().setDefaultObservationTemplate(observationTemplate);
				}
			}
		}else{
			LogWriter.getInstance().printErrorLog("No name found for Template in Config file");
		}
	}
	
	
	
	
	
	/**
	 * Same steps as extractTechnicalTemplate, building a calibration template registered through
	 * addCalibrationTemplate. No default attribute is read.
	 */
	private void extractCalibrationTemplate(Element templateElement){
		if(templateElement.getAttributeValue("name")!=null){
			CalibrationTemplate calibrationTemplate;
			if(templateElement.getAttributeValue("texpcal") != null) {
				boolean texpcal = (templateElement.getAttributeValue("texpcal").toLowerCase().equals("true")) || (templateElement.getAttributeValue("texpcal").toLowerCase().equals("t"));
				calibrationTemplate = new CalibrationTemplate(templateElement.getAttributeValue("name"),texpcal);
			}
			else {
				calibrationTemplate = new CalibrationTemplate(templateElement.getAttributeValue("name"),false);
			}
			
			List<Element> keywords = templateElement.getChildren("template_parameter");
			for(Element keywordElement : keywords){
				AbstractKeyword newKeyword = extractKeywordFromElement(keywordElement);
				calibrationTemplate.addKeyword(newKeyword);
				InstrumentConfiguration.getInstance().addTemplateKeywordToDictionnary(newKeyword);
			}
			if (templateElement.getAttributeValue("pointing") != null ){
				try{
					double pointing = Double.parseDouble(templateElement.getAttributeValue("pointing"));
					calibrationTemplate.setTelescopePointing(pointing);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on pointing attribute in config file");
				}
			}
			if (templateElement.getAttributeValue("instrument_setup") !=null){
				try{
					double instrumentSetup = Double.parseDouble(templateElement.getAttributeValue("instrument_setup"));
					calibrationTemplate.setInstrumentSetup(instrumentSetup);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on instrument_setup attribute in config file");
				}
			}
			if(templateElement.getAttributeValue("ccd_flush") != null){
				try{
					double ccdFlush = Double.parseDouble(templateElement.getAttributeValue("ccd_flush"));
					calibrationTemplate.setCcdFlush(ccdFlush);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on ccd_flush attribute in config file");
				}
			}
			if(templateElement.getAttributeValue("read_high") != null){
				try{
					double highRead = Double.parseDouble(templateElement.getAttributeValue("read_high"));
					calibrationTemplate.setHighRead(highRead);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on read_high attribute in config file");
				}
			}
			if(templateElement.getAttributeValue("read_low") != null){
				try{
					double lowRead = Double.parseDouble(templateElement.getAttributeValue("read_low"));
					calibrationTemplate.setLowRead(lowRead);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on low_high attribute in config file");
				}
			}
			if(templateElement.getAttributeValue("disk_save") != null){
				try{
					double diskSave = Double.parseDouble(templateElement.getAttributeValue("disk_save"));
					calibrationTemplate.setSaveDisk(diskSave);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on disk_save attribute in config file");
				}
			}
			
			InstrumentConfiguration.getInstance().addCalibrationTemplate(calibrationTemplate);
		}else{
			LogWriter.getInstance().printErrorLog("No name found for Template in Config file");
		}
	}
	
	/**
	 * Same steps as extractTechnicalTemplate, building a solar template registered through
	 * addSolarTemplate. No default attribute is read.
	 */
	private void extractSolarTemplate(Element templateElement){
		if(templateElement.getAttributeValue("name")!=null){
			SolarTemplate solarTemplate;
			if(templateElement.getAttributeValue("texpcal") != null) {
				boolean texpcal = (templateElement.getAttributeValue("texpcal").toLowerCase().equals("true")) || (templateElement.getAttributeValue("texpcal").toLowerCase().equals("t"));
				solarTemplate = new SolarTemplate(templateElement.getAttributeValue("name"),texpcal);
			}
			else {
				solarTemplate = new SolarTemplate(templateElement.getAttributeValue("name"),false);
			}
			
			List<Element> keywords = templateElement.getChildren("template_parameter");
			for(Element keywordElement : keywords){
				AbstractKeyword newKeyword = extractKeywordFromElement(keywordElement);
				solarTemplate.addKeyword(newKeyword);
				InstrumentConfiguration.getInstance().addTemplateKeywordToDictionnary(newKeyword);
			}
			if (templateElement.getAttributeValue("pointing") != null ){
				try{
					double pointing = Double.parseDouble(templateElement.getAttributeValue("pointing"));
					solarTemplate.setTelescopePointing(pointing);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on pointing attribute in config file");
				}
			}
			if (templateElement.getAttributeValue("instrument_setup") !=null){
				try{
					double instrumentSetup = Double.parseDouble(templateElement.getAttributeValue("instrument_setup"));
					solarTemplate.setInstrumentSetup(instrumentSetup);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on instrument_setup attribute in config file");
				}
			}
			if(templateElement.getAttributeValue("ccd_flush") != null){
				try{
					double ccdFlush = Double.parseDouble(templateElement.getAttributeValue("ccd_flush"));
					solarTemplate.setCcdFlush(ccdFlush);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on ccd_flush attribute in config file");
				}
			}
			if(templateElement.getAttributeValue("read_high") != null){
				try{
					double highRead = Double.parseDouble(templateElement.getAttributeValue("read_high"));
					solarTemplate.setHighRead(highRead);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on read_high attribute in config file");
				}
			}
			if(templateElement.getAttributeValue("read_low") != null){
				try{
					double lowRead = Double.parseDouble(templateElement.getAttributeValue("read_low"));
					solarTemplate.setLowRead(lowRead);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on low_high attribute in config file");
				}
			}
			if(templateElement.getAttributeValue("disk_save") != null){
				try{
					double diskSave = Double.parseDouble(templateElement.getAttributeValue("disk_save"));
					solarTemplate.setSaveDisk(diskSave);
				}catch(NumberFormatException e){
					LogWriter.getInstance().printWarningLog("Wrong format on disk_save attribute in config file");
				}
			}
			
			InstrumentConfiguration.getInstance().addSolarTemplate(solarTemplate);
		}else{
			LogWriter.getInstance().printErrorLog("No name found for Template in Config file");
		}
	}
	
	
	
	/**
	 * Adds each observation_parameter of a cal observation_type block to the calibration general
	 * keywords and to the observation dictionary. Other children of the block are ignored.
	 */
	private void extractCalibrationObservationGeneralKeywords(Element observationElement){
		List<Element> keywordsElements = observationElement.getChildren("observation_parameter");
		for(Element keywordElement : keywordsElements){
			AbstractKeyword extractedKeyword = extractKeywordFromElement(keywordElement);
			InstrumentConfiguration.getInstance().addCalibrationObservationGeneralKeyword(extractedKeyword);
			InstrumentConfiguration.getInstance().addObservationKeywordToDictionnary(extractedKeyword);
		}
	}
	
	/**
	 * As for calibration, but the keywords go to the solar observation general keywords.
	 */
	private void extractSolarObservationGeneralKeywords(Element observationElement){
		List<Element> keywordsElements = observationElement.getChildren("observation_parameter");
		for(Element keywordElement : keywordsElements){
			AbstractKeyword extractedKeyword = extractKeywordFromElement(keywordElement);
			InstrumentConfiguration.getInstance().addSolarObservationGeneralKeyword(extractedKeyword);
			InstrumentConfiguration.getInstance().addObservationKeywordToDictionnary(extractedKeyword);
		}
	}
	
	/**
	 * As for calibration, but the keywords go to the science observation general keywords.
	 */
	private void extractScienceObservationGeneralKeywords(Element observationElement){
		List<Element> keywordsElements = observationElement.getChildren("observation_parameter");
		for(Element keywordElement : keywordsElements){
			AbstractKeyword extractedKeyword = extractKeywordFromElement(keywordElement);
			InstrumentConfiguration.getInstance().addScienceObservationGeneralKeyword(extractedKeyword);
			InstrumentConfiguration.getInstance().addObservationKeywordToDictionnary(extractedKeyword);
		}
	}
	
	/**
	 * As for calibration, but the keywords go to the technical observation general keywords.
	 */
	private void extractTechnicalObservationGeneralKeywords(Element observationElement){
		List<Element> keywordsElements = observationElement.getChildren("observation_parameter");
		for(Element keywordElement : keywordsElements){
			AbstractKeyword extractedKeyword = extractKeywordFromElement(keywordElement);
			InstrumentConfiguration.getInstance().addTechnicalObservationGeneralKeyword(extractedKeyword);
			InstrumentConfiguration.getInstance().addObservationKeywordToDictionnary(extractedKeyword);
		}
	}
	
	/**
	 * Adds each template_parameter of an acq template_type block to the acquisition general
	 * keywords and to the template dictionary.
	 */
	private void extractAcquisitionTemplateGeneralKeywords(Element templateTypeElement){
		List<Element> keywordsElements = templateTypeElement.getChildren("template_parameter");
		for(Element keywordElement : keywordsElements){
			AbstractKeyword extractedKeyword = extractKeywordFromElement(keywordElement);
			InstrumentConfiguration.getInstance().addAcquisitionTemplateGeneralKeyword(extractedKeyword);
			InstrumentConfiguration.getInstance().addTemplateKeywordToDictionnary(extractedKeyword);
		}
	}
	
	/**
	 * As for acquisition, but the keywords go to the technical template general keywords.
	 */
	private void extractTechnicalTemplateGeneralKeywords(Element templateTypeElement){
		List<Element> keywordsElements = templateTypeElement.getChildren("template_parameter");
		for(Element keywordElement : keywordsElements){
			AbstractKeyword extractedKeyword = extractKeywordFromElement(keywordElement);
			InstrumentConfiguration.getInstance().addTechnicalTemplateGeneralKeyword(extractedKeyword);
			InstrumentConfiguration.getInstance().addTemplateKeywordToDictionnary(extractedKeyword);
		}
	}
	
	/**
	 * As for acquisition, but the keywords go to the observation template general keywords. Only
	 * obs type blocks reach this method, not foc blocks.
	 */
	private void extractObservationTemplateGeneralKeywords(Element templateTypeElement){
		List<Element> keywordsElements = templateTypeElement.getChildren("template_parameter");
		for(Element keywordElement : keywordsElements){
			AbstractKeyword extractedKeyword = extractKeywordFromElement(keywordElement);
			InstrumentConfiguration.getInstance().addObservationTemplateGeneralKeyword(extractedKeyword);
			InstrumentConfiguration.getInstance().addTemplateKeywordToDictionnary(extractedKeyword);
		}
	}
	
	/**
	 * As for acquisition, but the keywords go to the calibration template general keywords.
	 */
	private void extractCalibrationTemplateGeneralKeywords(Element templateTypeElement){
		List<Element> keywordsElements = templateTypeElement.getChildren("template_parameter");
		for(Element keywordElement : keywordsElements){
			AbstractKeyword extractedKeyword = extractKeywordFromElement(keywordElement);
			InstrumentConfiguration.getInstance().addCalibrationTemplateGeneralKeyword(extractedKeyword);
			InstrumentConfiguration.getInstance().addTemplateKeywordToDictionnary(extractedKeyword);
		}
	}
	
	/**
	 * As for acquisition, but the keywords go to the solar template general keywords.
	 */
	private void extractSolarTemplateGeneralKeywords(Element templateTypeElement){
		List<Element> keywordsElements = templateTypeElement.getChildren("template_parameter");
		for(Element keywordElement : keywordsElements){
			AbstractKeyword extractedKeyword = extractKeywordFromElement(keywordElement);
			InstrumentConfiguration.getInstance().addSolarTemplateGeneralKeyword(extractedKeyword);
			InstrumentConfiguration.getInstance().addTemplateKeywordToDictionnary(extractedKeyword);
		}
	}
	
	
	/**
	 * Dispatches on the type attribute to one builder per keyword class. Type names are matched
	 * exactly and in upper case, so type="int" is not recognised. An unrecognised type prints a
	 * console line and returns null, and every caller passes that null on to its add methods. A
	 * missing type attribute throws a NullPointerException at the first comparison.
	 */
	private AbstractKeyword extractKeywordFromElement(Element keywordElement){
		AbstractKeyword keyword;
		String keywordType = keywordElement.getAttributeValue("type");
		
		if(keywordType.equals("TPL_NAME")){
			keyword = extractTemplateNameKeyword(keywordElement);
		}else if(keywordType.equals("ALPHA")){
			keyword = extractAlphaKeyword(keywordElement);
		}else if(keywordType.equals("DELTA")){
			keyword = extractDeltaKeyword(keywordElement);
		}else if(keywordType.equals("INT")){
			keyword = extractIntegerKeyword(keywordElement);
		}else if(keywordType.equals("DOUBLE")){
			keyword = extractDoubleKeyword(keywordElement);
		}else if(keywordType.equals("BOOLEAN")){
			keyword = extractBooleanKeyword(keywordElement);
		}else if(keywordType.equals("ENUM")){
			keyword = extractEnumKeyword(keywordElement);
		}else if (keywordType.equals("ENUMEDITABLE")) {
			keyword = extractEnumEditableKeyword(keywordElement);
		}else if (keywordType.equals("REGEXP")){
			keyword = extractRegexpKeyword(keywordElement);
		}else if(keywordType.equals("DATE")){
			keyword = extractDateKeyword(keywordElement);
		}else if(keywordType.equals("DATETIME")){
			keyword = extractDateTimeKeyword(keywordElement);
		}
		else{
			keyword = null;
			System.out.println("Null Keyword found");
		}
		return keyword;
	}
	
	/**
	 * Reads name, label, setable, default and sending. The label falls back to the name, and
	 * sending falls back to the text true. Setable and default are passed as they are, and are
	 * null when absent. The later builders follow the same pattern and differ only in the extra
	 * attributes they read.
	 */
	private TemplateNameKeyword extractTemplateNameKeyword(Element keywordElement){
		String name = keywordElement.getAttributeValue("name");
		String label = keywordElement.getAttributeValue("label");
		if(label==null){
			label=name;
		}
		String defaultValue = keywordElement.getAttributeValue("default");
		
		String sendingFlag = keywordElement.getAttributeValue("sending");
		if(sendingFlag==null){
			sendingFlag = "true";
		}
		return new TemplateNameKeyword(name, label, keywordElement.getAttributeValue("setable"), defaultValue, sendingFlag);
	}
	
	/**
	 * min and max are passed as raw text, unparsed and possibly null, so their format is checked,
	 * if at all, by AlphaKeyword.
	 */
	private AlphaKeyword extractAlphaKeyword(Element keywordElement){
		String name = keywordElement.getAttributeValue("name");
		String label = keywordElement.getAttributeValue("label");
		if(label==null){
			label=name;
		}
		String defaultValue = keywordElement.getAttributeValue("default");
		String minValue = keywordElement.getAttributeValue("min");
		String maxValue = keywordElement.getAttributeValue("max");
		
		String sendingFlag = keywordElement.getAttributeValue("sending");
		if(sendingFlag==null){
			sendingFlag = "true";
		}
		return new AlphaKeyword(name, label, keywordElement.getAttributeValue("setable"), defaultValue, minValue, maxValue, sendingFlag);
	}
	
	/**
	 * Same attributes as the alpha builder, with min and max again passed as unparsed text.
	 */
	private DeltaKeyword extractDeltaKeyword(Element keywordElement){
		String name = keywordElement.getAttributeValue("name");
		String label = keywordElement.getAttributeValue("label");
		if(label==null){
			label=name;
		}
		String defaultValue = keywordElement.getAttributeValue("default");
		String minValue = keywordElement.getAttributeValue("min");
		String maxValue = keywordElement.getAttributeValue("max");
		
		String sendingFlag = keywordElement.getAttributeValue("sending");
		if(sendingFlag==null){
			sendingFlag = "true";
		}
		return new DeltaKeyword(name, label, keywordElement.getAttributeValue("setable"), defaultValue, minValue, maxValue, sendingFlag);
	}
	
	private IntegerKeyword extractIntegerKeyword(Element keywordElement){
		String name = keywordElement.getAttributeValue("name");
		String label = keywordElement.getAttributeValue("label");
		if(label==null){
			label=name;
		}
		// The default is required here. Integer.parseInt throws NumberFormatException for a
		// missing or non-integer value, and no method in this class catches it before the public
		// entry point.
		int defaultValue = Integer.parseInt(keywordElement.getAttributeValue("default"));
		// An absent bound becomes the int extreme. For example, min="1" with no max gives the
		// range 1 to 2147483647.
		int minValue = Integer.MIN_VALUE;
		if(keywordElement.getAttributeValue("min")!=null){
			minValue =  Integer.parseInt(keywordElement.getAttributeValue("min"));
		}
		int maxValue = Integer.MAX_VALUE;
		if(keywordElement.getAttributeValue("max")!=null){
			maxValue =  Integer.parseInt(keywordElement.getAttributeValue("max"));
		}
		String sendingFlag = keywordElement.getAttributeValue("sending");
		if(sendingFlag==null){
			sendingFlag = "true";
		}
		return new IntegerKeyword(name, label, keywordElement.getAttributeValue("setable"), defaultValue, minValue, maxValue, sendingFlag);
	}
	
	private DoubleKeyword extractDoubleKeyword(Element keywordElement){
		String name = keywordElement.getAttributeValue("name");
		String label = keywordElement.getAttributeValue("label");
		if(label==null){
			label=name;
		}
		// The same required-default rule as for integers applies, with Double.parseDouble.
		double defaultValue = Double.parseDouble(keywordElement.getAttributeValue("default"));
		// The absent lower bound is -Double.MAX_VALUE, the most negative finite double, not
		// Double.MIN_VALUE, which is the smallest positive one. For example, no min with max="5.5"
		// gives a range from about -1.8e308 to 5.5.
		double minValue = -Double.MAX_VALUE;
		if(keywordElement.getAttributeValue("min")!=null){
			minValue =  Double.parseDouble(keywordElement.getAttributeValue("min"));
		}
		double maxValue = Double.MAX_VALUE;
		if(keywordElement.getAttributeValue("max")!=null){
			maxValue =  Double.parseDouble(keywordElement.getAttributeValue("max"));
		}
		String sendingFlag = keywordElement.getAttributeValue("sending");
		if(sendingFlag==null){
			sendingFlag = "true";
		}
		return new DoubleKeyword(name, label, keywordElement.getAttributeValue("setable"), defaultValue, minValue, maxValue, sendingFlag);
	}
	
	private BooleanKeyword extractBooleanKeyword(Element keywordElement){
		String name = keywordElement.getAttributeValue("name");
		String label = keywordElement.getAttributeValue("label");
		if(label==null){
			label=name;
		}
		
		String sendingFlag = keywordElement.getAttributeValue("sending");
		if(sendingFlag==null){
			sendingFlag = "true";
		}
		// The default is passed as text, unparsed, so BooleanKeyword decides how to read it. A
		// missing default arrives as null.
		return new BooleanKeyword(name, label, keywordElement.getAttributeValue("setable"), keywordElement.getAttributeValue("default"), sendingFlag);
	}
	
	private EnumKeyword extractEnumKeyword(Element keywordElement){
		String name = keywordElement.getAttributeValue("name");
		String label = keywordElement.getAttributeValue("label");
		if(label==null){
			label=name;
		}
		ArrayList<String> possibleValues = new ArrayList<String>();
		// Allowed values come from the item children in document order. Each text is trimmed at
		// both ends and every double quote in it is removed, so an item holding "Fast read"
		// surrounded by spaces yields Fast read. Duplicate items are kept, and nothing here checks
		// that the default is one of them.
		List<Element> enumValues = keywordElement.getChildren("item");
		for(Element element : enumValues){
			String value = element.getTextTrim();
			value = value.replace("\"", "");
			possibleValues.add(value);
		}
		String defaultValue = keywordElement.getAttributeValue("default");
		
		String sendingFlag = keywordElement.getAttributeValue("sending");
		if(sendingFlag==null){
			sendingFlag = "true";
		}
		return new EnumKeyword(name, label, keywordElement.getAttributeValue("setable"), defaultValue, possibleValues, sendingFlag);
	}
	
	private EnumEditableKeyword extractEnumEditableKeyword(Element keywordElement) {
		String name = keywordElement.getAttributeValue("name");
		String label = keywordElement.getAttributeValue("label");
		if(label==null){
			label=name;
		}
		ArrayList<String> possibleValues = new ArrayList<String>();
		// Built from the same attributes and items as an ENUM keyword. The two differ only in the
		// class created.
		List<Element> enumValues = keywordElement.getChildren("item");
		for(Element element : enumValues){
			String value = element.getTextTrim();
			value = value.replace("\"", "");
			possibleValues.add(value);
		}
		String defaultValue = keywordElement.getAttributeValue("default");
		
		String sendingFlag = keywordElement.getAttributeValue("sending");
		if(sendingFlag==null){
			sendingFlag = "true";
		}
		return new EnumEditableKeyword(name, label, keywordElement.getAttributeValue("setable"), defaultValue, possibleValues, sendingFlag);
	}
	
	private RegexpKeyword extractRegexpKeyword(Element keywordElement){
		String name = keywordElement.getAttributeValue("name");
		String label = keywordElement.getAttributeValue("label");
		if(label==null){
			label=name;
		}
		// The pattern comes from the format attribute and is passed as text. A missing format
		// arrives as null.
		String regexp = keywordElement.getAttributeValue("format");
		String defaultValue = keywordElement.getAttributeValue("default");
		String sendingFlag = keywordElement.getAttributeValue("sending");
		if(sendingFlag==null){
			sendingFlag = "true";
		}	
		return new RegexpKeyword(name, label, keywordElement.getAttributeValue("setable"), defaultValue, regexp, sendingFlag);
	}
	
	private DateKeyword extractDateKeyword(Element keywordElement){
		String name = keywordElement.getAttributeValue("name");
		String label = keywordElement.getAttributeValue("label");
		if(label==null){
			label=name;
		}
		// The default date is passed as text without any parsing.
		String defaultValue = keywordElement.getAttributeValue("default");
		String sendingFlag = keywordElement.getAttributeValue("sending");
		if(sendingFlag==null){
			sendingFlag = "true";
		}
		return new DateKeyword(name, label, keywordElement.getAttributeValue("setable"), defaultValue, sendingFlag);
	}
	
	private DateTimeKeyword extractDateTimeKeyword(Element keywordElement){
		String name = keywordElement.getAttributeValue("name");
		String label = keywordElement.getAttributeValue("label");
		if(label==null){
			label=name;
		}
		// The default date and time is passed as text without any parsing, as in the date builder.
		String defaultValue = keywordElement.getAttributeValue("default");
		String sendingFlag = keywordElement.getAttributeValue("sending");
		if(sendingFlag==null){
			sendingFlag = "true";
		}	
		return new DateTimeKeyword(name, label, keywordElement.getAttributeValue("setable"), defaultValue, sendingFlag);
	}
	
	/**
	 * A constant's value overwrites a static field of InstrumentConfiguration; fields with no
	 * matching entry keep their current values. DEFAULT_ORDER is parsed as an int, and all other
	 * constants as doubles. A missing name hits name.equals first and is caught as a
	 * NullPointerException. A missing value is reported as a format error, also on the double
	 * constants, where Double.parseDouble(null) throws a NullPointerException.
	 */
	private void extractConstantElement(Element constantElement){
		String name = constantElement.getAttributeValue("name");
		try{
			// Constant names are matched exactly and case-sensitively, so telescope_diameter goes
			// to the unknown branch.
			if(name.equals("TELESCOPE_RATIO_SURFACE")){
				double value = Double.parseDouble(constantElement.getAttributeValue("value"));
				InstrumentConfiguration.TELESCOPE_RATIO_SURFACE = value;
			}else if(name.equals("TELESCOPE_DIAMETER")){
				double value = Double.parseDouble(constantElement.getAttributeValue("value"));
				InstrumentConfiguration.TELESCOPE_DIAMETER = value;
			}else if(name.equals("FIBER_DIAMETER")){
				double value = Double.parseDouble(constantElement.getAttributeValue("value"));
				InstrumentConfiguration.FIBER_DIAMETER = value;
			}else if(name.equals("IMAGE_QUALITY")){
				double value = Double.parseDouble(constantElement.getAttributeValue("value"));
				InstrumentConfiguration.IMAGE_QUALITY = value;
			}else if(name.equals("DEFAULT_ORDER")){
				// Integer.parseInt accepts only whole numbers, so value="3.0" is logged as a
				// format error and DEFAULT_ORDER keeps its value.
				int value = Integer.parseInt(constantElement.getAttributeValue("value"));
				InstrumentConfiguration.DEFAULT_ORDER = value;
			}else if(name.equals("SNR_SATURATION")){
				double value = Double.parseDouble(constantElement.getAttributeValue("value"));
				InstrumentConfiguration.SNR_SATURATION = value;
				// The saturation value is printed to standard output as well as stored.
				System.out.println("SNR Sat = "+value);
			}else if(name.equals("DET_READ_HIGH_SPEED")){
				double value = Double.parseDouble(constantElement.getAttributeValue("value"));
				InstrumentConfiguration.DET_READ_HIGH_SPEED = value;
			}else if(name.equals("DET_READ_LOW_SPEED")){
				double value = Double.parseDouble(constantElement.getAttributeValue("value"));
				InstrumentConfiguration.DET_READ_LOW_SPEED = value;
			}else if(name.equals("DET_READ_HIGH_RON")){
				double value = Double.parseDouble(constantElement.getAttributeValue("value"));
				InstrumentConfiguration.DET_READ_HIGH_RON = value;
			}else if(name.equals("DET_READ_LOW_RON")){
				double value = Double.parseDouble(constantElement.getAttributeValue("value"));
				InstrumentConfiguration.DET_READ_LOW_RON = value;
			}else if(name.equals("RV_CONSTANT")){
				double value = Double.parseDouble(constantElement.getAttributeValue("value"));
				InstrumentConfiguration.RV_CONSTANT = value;
			}else{
				// An unknown name changes no field and does not stop the remaining constants from
				// being read.
				LogWriter.getInstance().printErrorLog("Unknown constant value declared in config file -> "+name);
			}
		}catch(NumberFormatException e){
			LogWriter.getInstance().printErrorLog("One constants has a wrong format inside config file -> "+name);
		}catch(NullPointerException e){
			// The message depends on which value was null. A null name is logged with the
			// element's tag name, which here is constant. A null value under a known name is
			// logged like a format error, with that name.
			LogWriter.getInstance().printErrorLog(name == null ? "One constant has been declared in config file without name -> "+constantElement.getName() : "One constants has a wrong format inside config file -> "+name);
		}
		
	}

}
