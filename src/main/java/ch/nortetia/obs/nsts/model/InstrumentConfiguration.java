package ch.nortetia.obs.nsts.model;

import ch.nortetia.obs.nsts.structures.AbstractKeywordNode;
import ch.nortetia.obs.nsts.structures.AbstractObservationBloc;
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
import ch.nortetia.obs.nsts.structures.keywords.TemplateNameKeyword;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton holding the instrument configuration loaded by the InstrumentConfigParser: the
 * templates, the observation blocs, the general keywords of each kind, the main keywords and the
 * instrument constants. Every template or bloc handed out is a fresh copy carrying the general
 * keywords of its kind.
 */
public class InstrumentConfiguration {

	// Instrument constants, overwritten by the "constants" section of the configuration file
	/** Fraction of the primary mirror surface left free by the central obstruction */
	public static double TELESCOPE_RATIO_SURFACE = 0.89;
	/** Telescope diameter (m) */
	public static double TELESCOPE_DIAMETER = 3.58;
	/** Fiber diameter on the sky (arcsec) */
	public static double FIBER_DIAMETER = 1.0;
	/** Image quality of the telescope and the front end (arcsec) */
	public static double IMAGE_QUALITY = 0.5;
	/** Echelle order used to compute the exposure time */
	public static int DEFAULT_ORDER = 111;
	/** Signal to noise ratio reached at the saturation of the detector */
	public static double SNR_SATURATION = 250;
	/** Detector read speed, high speed mode (kHz) */
	public static double DET_READ_HIGH_SPEED = 500;
	/** Detector read speed, low speed mode (kHz) */
	public static double DET_READ_LOW_SPEED = 50;
	/** Read out noise, high speed mode (electrons) */
	public static double DET_READ_HIGH_RON = 5.0;
	/** Read out noise, low speed mode (electrons) */
	public static double DET_READ_LOW_RON = 3.0;
	/** Radial velocity precision times the signal to noise ratio (m/s) */
	public static double RV_CONSTANT = 100;

	private static InstrumentConfiguration instance;

	/**
	 * Stays "No name" until the parser sets the instrument name.
	 */
	private String configName = "No name";

	/** Templates and blocs by name, in the order of the configuration file */
	private Map<String, AbstractTemplate> templates = new LinkedHashMap<String, AbstractTemplate>();
	/**
	 * Both maps are keyed by name. Putting a name again replaces the earlier entry but keeps the
	 * position it first took.
	 */
	private Map<String, AbstractObservationBloc> observations = new LinkedHashMap<String, AbstractObservationBloc>();

	/** General keywords by kind: AbstractTemplate / AbstractObservationBloc for all, else the class */
	private Map<Class<?>, List<AbstractKeyword>> generalKeywords = new HashMap<Class<?>, List<AbstractKeyword>>();

	/**
	 * The defaults and basic blocs are stored as given and stay null until the parser sets them.
	 * Their getters hand out copies, or null while unset.
	 */
	private AcquisitionTemplate defaultAcquisitionTemplate;
	private ObservationTemplate defaultObservationTemplate;
	private CalibrationObservationBloc basicCalibrationObservationBloc;
	private ScienceObservationBloc basicScienceObservationBloc;
	private TechnicalObservationBloc basicTechnicalObservationBloc;
	private SolarObservationBloc basicSolarObservationBloc;

	/**
	 * Kept in the order added, duplicates included. Each name becomes a column of every
	 * ObservationsListModel built later.
	 */
	private List<String> mainKeywordNames = new ArrayList<String>();

	private InstrumentConfiguration() {
	}

	/**
	 * @return the unique instance
	 */
	public static InstrumentConfiguration getInstance() {
		if (instance == null) {
			instance = new InstrumentConfiguration();
		}
		return instance;
	}

	// ********************************** Copies *****************************************************

	/** Fresh copy of a template carrying the general keywords of its kind, null for null */
	private AbstractTemplate copyOf(AbstractTemplate template) {
		// General keywords are looked up for AbstractTemplate and then for the exact runtime class
		// of the copy. A class lying between the two in the hierarchy is not consulted.
		return template == null ? null : withGeneralKeywords(template.copy(), AbstractTemplate.class);
	}

	/** Fresh copy of a bloc carrying the general keywords of its kind, null for null */
	private AbstractObservationBloc copyOf(AbstractObservationBloc bloc) {
		return bloc == null ? null : withGeneralKeywords(bloc.copy(), AbstractObservationBloc.class);
	}

	/**
	 * Puts first in the node the general keywords (of all nodes of the base kind, then of its
	 * own kind) it does not hold itself; a template name keyword takes the name of the node.
	 */
	private <T extends AbstractKeywordNode> T withGeneralKeywords(T node, Class<?> baseKind) {
		// Inserting at a growing index puts the general keywords first, in lookup order, ahead of
		// the node's own keywords. Example: the node holds [X], the base kind has [A] and its own
		// kind has [B]; the result is [A, B, X].
		int index = 0;
		for (AbstractKeyword keyword : generalKeywordsOfKinds(baseKind, node.getClass())) {
			// A keyword the node already holds keeps the node's value. If both kinds list the same
			// name, the base kind's copy wins, because after it is inserted the node contains that
			// name.
			if (!node.containsKeyword(keyword.getName())) {
				// Each node gets its own copy, so setting a value never touches the shared general
				// keyword or other nodes.
				AbstractKeyword keywordCopy = keyword.copy();
				if (keywordCopy instanceof TemplateNameKeyword) {
					keywordCopy.setCurrentValueFromString(node.getName());
				}
				node.getKeywordsList().add(index++, keywordCopy);
			}
		}
		return node;
	}

	/** General keywords of the given kinds; a keyword of unknown type (null) is left out */
	private List<AbstractKeyword> generalKeywordsOfKinds(Class<?>... kinds) {
		List<AbstractKeyword> keywords = new ArrayList<AbstractKeyword>();
		for (Class<?> kind : kinds) {
			keywords.addAll(generalKeywordsOf(kind));
		}
		// Removes every null, not just the first.
		keywords.removeAll(Collections.singleton(null));
		return keywords;
	}

	private List<AbstractKeyword> generalKeywordsOf(Class<?> kind) {
		// Reading a kind stores an empty list for it. Adders and readers share that stored list,
		// so a keyword added later applies to every copy made afterwards, but not to copies
		// already handed out.
		return generalKeywords.computeIfAbsent(kind, k -> new ArrayList<AbstractKeyword>());
	}

	/** Acquisition template whose name without the instrument prefix is shortName, in a family */
	private AcquisitionTemplate getAcquisitionTemplateByShortName(String family, String shortName) {
		for (AbstractTemplate template : templates.values()) {
			String name = template.getName();
			// The prefix up to the first '_' is dropped, e.g. "INST_ech_acq_objA" gives
			// "ech_acq_objA". A name without '_' gives indexOf -1, so the whole name is compared.
			String templateShortName = name.substring(name.indexOf('_') + 1);
			// Because equals is also required, startsWith only restricts the family. A short name
			// of another family yields null. The first match in file order wins.
			if (template instanceof AcquisitionTemplate && templateShortName.startsWith(family)
					&& templateShortName.equals(shortName)) {
				return (AcquisitionTemplate) copyOf(template);
			}
		}
		return null;
	}

	// ********************************** Getters ****************************************************

	/**
	 * @return the instrument name of the loaded configuration
	 */
	public String getConfigName() {
		return configName;
	}

	/**
	 * @return a fresh copy of the template of any kind with that name, null when unknown
	 */
	public AbstractTemplate getTemplateByName(String name) {
		// An unknown name gives null from the map, and copyOf turns that into null.
		return copyOf(templates.get(name));
	}

	/**
	 * @return a fresh copy of the acquisition template with that name, null when unknown
	 */
	public AcquisitionTemplate getAcquisitionTemplateByName(String name) {
		// The kind is checked on the stored template before copying. A name of another kind
		// therefore yields null rather than a failed cast.
		return templates.get(name) instanceof AcquisitionTemplate ? (AcquisitionTemplate) getTemplateByName(name) : null;
	}

	/**
	 * @return a fresh copy of the observation template with that name, null when unknown
	 */
	public ObservationTemplate getObservationTemplateByName(String name) {
		return templates.get(name) instanceof ObservationTemplate ? (ObservationTemplate) getTemplateByName(name) : null;
	}

	/**
	 * @return a fresh copy of the "ech" acquisition with that short name (e.g. "ech_acq_objA"), null when unknown
	 */
	public AcquisitionTemplate getEchAcquisitionTemplateByShortName(String shortName) {
		return getAcquisitionTemplateByShortName("ech", shortName);
	}

	/**
	 * @return a fresh copy of the "eggs" acquisition with that short name, null when unknown
	 */
	public AcquisitionTemplate getEggsAcquisitionTemplateByShortName(String shortName) {
		return getAcquisitionTemplateByShortName("eggs", shortName);
	}

	/**
	 * @return a fresh copy of the "pol" acquisition with that short name, null when unknown
	 */
	public AcquisitionTemplate getPolAcquisitionTemplateByShortName(String shortName) {
		return getAcquisitionTemplateByShortName("pol", shortName);
	}

	/**
	 * @return a fresh copy of the default acquisition template
	 */
	public AcquisitionTemplate getDefaultAcquisitionTemplate() {
		return (AcquisitionTemplate) copyOf(defaultAcquisitionTemplate);
	}

	/**
	 * @return a fresh copy of the default observation template
	 */
	public ObservationTemplate getDefaultObservationTemplate() {
		return (ObservationTemplate) copyOf(defaultObservationTemplate);
	}

	/**
	 * @return names of the templates of the given kind (AbstractTemplate.class for all), in file order
	 */
	public List<String> getTemplateNames(Class<? extends AbstractTemplate> kind) {
		List<String> names = new ArrayList<String>();
		for (AbstractTemplate template : templates.values()) {
			if (kind.isInstance(template)) {
				names.add(template.getName());
			}
		}
		return names;
	}

	/**
	 * @return names of the basic and prebuilt blocs of the given kind (AbstractObservationBloc.class for all)
	 */
	public List<String> getObservationNames(Class<? extends AbstractObservationBloc> kind) {
		List<String> names = new ArrayList<String>();
		for (AbstractObservationBloc bloc : observations.values()) {
			if (kind.isInstance(bloc)) {
				names.add(bloc.getName());
			}
		}
		return names;
	}

	/**
	 * @return a fresh copy of the basic or prebuilt bloc with that name, null when unknown
	 */
	public AbstractObservationBloc getObservationByName(String name) {
		return copyOf(observations.get(name));
	}

	/**
	 * @return a fresh copy of the basic calibration bloc
	 */
	public CalibrationObservationBloc getBasicCalibrationObservationBloc() {
		return (CalibrationObservationBloc) copyOf(basicCalibrationObservationBloc);
	}

	/**
	 * @return a fresh copy of the basic science bloc
	 */
	public ScienceObservationBloc getBasicScienceObservationBloc() {
		return (ScienceObservationBloc) copyOf(basicScienceObservationBloc);
	}

	/**
	 * @return a fresh copy of the basic technical bloc
	 */
	public TechnicalObservationBloc getBasicTechnicalObservationBloc() {
		return (TechnicalObservationBloc) copyOf(basicTechnicalObservationBloc);
	}

	/**
	 * @return a fresh copy of the basic solar bloc
	 */
	public SolarObservationBloc getBasicSolarObservationBloc() {
		return (SolarObservationBloc) copyOf(basicSolarObservationBloc);
	}

	/**
	 * @return names of the main template keywords, shown in the views
	 */
	public List<String> getMainKeywordNames() {
		// This is the stored list itself, not a copy.
		return mainKeywordNames;
	}

	// ********************************** Filled by the parser ***************************************

	/** Sets the instrument name of the configuration */
	public void setConfigName(String configName) {
		this.configName = configName;
	}

	/** Adds a keyword every template carries */
	public void addTemplateGeneralKeyword(AbstractKeyword keyword) {
		generalKeywordsOf(AbstractTemplate.class).add(keyword);
	}

	/** Adds a keyword every acquisition template carries */
	public void addAcquisitionTemplateGeneralKeyword(AbstractKeyword keyword) {
		generalKeywordsOf(AcquisitionTemplate.class).add(keyword);
	}

	/** Adds a keyword every observation template carries */
	public void addObservationTemplateGeneralKeyword(AbstractKeyword keyword) {
		generalKeywordsOf(ObservationTemplate.class).add(keyword);
	}

	/** Adds a keyword every calibration template carries */
	public void addCalibrationTemplateGeneralKeyword(AbstractKeyword keyword) {
		generalKeywordsOf(CalibrationTemplate.class).add(keyword);
	}

	/** Adds a keyword every technical template carries */
	public void addTechnicalTemplateGeneralKeyword(AbstractKeyword keyword) {
		generalKeywordsOf(TechnicalTemplate.class).add(keyword);
	}

	/** Adds a keyword every solar template carries */
	public void addSolarTemplateGeneralKeyword(AbstractKeyword keyword) {
		generalKeywordsOf(SolarTemplate.class).add(keyword);
	}

	/** Adds a keyword every observation bloc carries */
	public void addObservationGeneralKeyword(AbstractKeyword keyword) {
		generalKeywordsOf(AbstractObservationBloc.class).add(keyword);
	}

	/** Adds a keyword every calibration bloc carries */
	public void addCalibrationObservationGeneralKeyword(AbstractKeyword keyword) {
		generalKeywordsOf(CalibrationObservationBloc.class).add(keyword);
	}

	/** Adds a keyword every science bloc carries */
	public void addScienceObservationGeneralKeyword(AbstractKeyword keyword) {
		generalKeywordsOf(ScienceObservationBloc.class).add(keyword);
	}

	/** Adds a keyword every technical bloc carries */
	public void addTechnicalObservationGeneralKeyword(AbstractKeyword keyword) {
		generalKeywordsOf(TechnicalObservationBloc.class).add(keyword);
	}

	/** Adds a keyword every solar bloc carries */
	public void addSolarObservationGeneralKeyword(AbstractKeyword keyword) {
		generalKeywordsOf(SolarObservationBloc.class).add(keyword);
	}

	/** Told of each template keyword of the configuration, which nothing reads back: kept nowhere */
	public void addTemplateKeywordToDictionnary(AbstractKeyword keyword) {
	}

	/** Told of each observation keyword of the configuration, which nothing reads back: kept nowhere */
	public void addObservationKeywordToDictionnary(AbstractKeyword keyword) {
	}

	/** Adds an acquisition template */
	public void addAcquisitionTemplate(AcquisitionTemplate template) {
		// All template kinds share one map. A name already used by any template, of whatever kind,
		// is replaced.
		templates.put(template.getName(), template);
	}

	/** Adds an observation template */
	public void addObservationTemplate(ObservationTemplate template) {
		templates.put(template.getName(), template);
	}

	/** Adds a calibration template */
	public void addCalibrationTemplate(CalibrationTemplate template) {
		templates.put(template.getName(), template);
	}

	/** Adds a technical template */
	public void addTechnicalTemplate(TechnicalTemplate template) {
		templates.put(template.getName(), template);
	}

	/** Adds a solar template */
	public void addSolarTemplate(SolarTemplate template) {
		templates.put(template.getName(), template);
	}

	/** Sets the default acquisition template */
	public void setDefaultAcquisitionTemplate(AcquisitionTemplate template) {
		defaultAcquisitionTemplate = template;
	}

	/** Sets the default observation template */
	public void setDefaultObservationTemplate(ObservationTemplate template) {
		defaultObservationTemplate = template;
	}

	/** Adds a calibration bloc */
	public void addCalibrationObservation(CalibrationObservationBloc bloc) {
		// All bloc kinds share one map. A name already used by any bloc is replaced.
		observations.put(bloc.getName(), bloc);
	}

	/** Adds a science bloc */
	public void addScienceObservation(ScienceObservationBloc bloc) {
		observations.put(bloc.getName(), bloc);
	}

	/** Adds a technical bloc */
	public void addTechnicalObservation(TechnicalObservationBloc bloc) {
		observations.put(bloc.getName(), bloc);
	}

	/** Adds a solar bloc */
	public void addSolarObservation(SolarObservationBloc bloc) {
		observations.put(bloc.getName(), bloc);
	}

	/** Sets the basic calibration bloc */
	public void setBasicCalibrationObservationBloc(CalibrationObservationBloc bloc) {
		basicCalibrationObservationBloc = bloc;
	}

	/** Sets the basic science bloc */
	public void setBasicScienceObservationBloc(ScienceObservationBloc bloc) {
		basicScienceObservationBloc = bloc;
	}

	/** Sets the basic technical bloc */
	public void setBasicTechnicalObservationBloc(TechnicalObservationBloc bloc) {
		basicTechnicalObservationBloc = bloc;
	}

	/** Sets the basic solar bloc */
	public void setBasicSolarObservationBloc(SolarObservationBloc bloc) {
		basicSolarObservationBloc = bloc;
	}

	/** Adds the name of a main template keyword */
	public void addMainKeywordName(String keywordName) {
		mainKeywordNames.add(keywordName);
	}
}
